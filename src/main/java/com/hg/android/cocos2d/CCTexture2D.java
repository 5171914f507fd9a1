package com.hg.android.cocos2d;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;

/** An OpenGL texture made from a Bitmap or a rendered string; reloadable after a GL context loss. */
public class CCTexture2D extends NSObject {

	/** Pixel formats a texture can be loaded in, with the Bitmap config that gives them. */
	public enum Texture2DPixelFormat {
		kTexture2DPixelFormat_RGBA8888(Bitmap.Config.ARGB_8888),
		kTexture2DPixelFormat_RGB565(Bitmap.Config.RGB_565),
		kTexture2DPixelFormat_A8(Bitmap.Config.ALPHA_8),
		kTexture2DPixelFormat_RGBA4444(Bitmap.Config.ARGB_4444);

		private final Bitmap.Config config_;

		Texture2DPixelFormat(Bitmap.Config config) {
			config_ = config;
		}

		/** The Bitmap config to decode images in for this format. */
		public Bitmap.Config toBitmapConfig() {
			return config_;
		}
	}

	/** Whether images are loaded with premultiplied alpha. */
	public enum TexturePreMultiplied {
		kTexturePreMultiplied_Yes,
		kTexturePreMultiplied_No,
	}

	private static Texture2DPixelFormat defaultAlphaPixelFormat_ = Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888;
	private static TexturePreMultiplied loadWithPreMultipliedAlpha_ = TexturePreMultiplied.kTexturePreMultiplied_Yes;

	/** The GL texture name, in an array for glGenTextures/glDeleteTextures. */
	protected int[] name_ = new int[1];
	protected int width_;
	protected int height_;
	protected CGGeometry.CGSize size_;
	protected float maxS_;
	protected float maxT_;
	protected boolean hasPremultipliedAlpha_;
	protected Texture2DPixelFormat format_;
	protected TexturePreMultiplied preMultipliedAlphaValue_;
	protected boolean dirty_;

	/** Sets the pixel format that images with alpha are loaded in. */
	public static void setDefaultAlphaPixelFormat(Texture2DPixelFormat format) {
		defaultAlphaPixelFormat_ = format;
	}

	public static Texture2DPixelFormat defaultAlphaPixelFormat() {
		return defaultAlphaPixelFormat_;
	}

	/** The premultiplied-alpha setting that new textures are loaded with. */
	public static TexturePreMultiplied PreMultipliedAlpha() {
		return loadWithPreMultipliedAlpha_;
	}

	public static void setLoadWithPreMultipliedAlpha(TexturePreMultiplied value) {
		loadWithPreMultipliedAlpha_ = value;
	}

	/** Uploads the bitmap, padded to power-of-two sides, in the default pixel format. */
	public void initWithImage(Bitmap image) {
		throw new UnsupportedOperationException("gap");
	}

	/** Uploads the bitmap as a texture of width x height pixels, of which size is used. */
	public void initWithData(Bitmap data, Texture2DPixelFormat pixelFormat, int width, int height, CGGeometry.CGSize size) {
		throw new UnsupportedOperationException("gap");
	}

	/** Renders the string into a texture of the given dimensions. */
	public void initWithString(String string, CGGeometry.CGSize dimensions, Paint.Align alignment, Typeface font, float fontSize) {
		throw new UnsupportedOperationException("gap");
	}

	/** Draws the whole texture with its lower left corner at the point. */
	public void drawAtPoint(CGGeometry.CGPoint point) {
		throw new UnsupportedOperationException("gap");
	}

	/** Uses GL_NEAREST filtering, for pixel-exact drawing. */
	public void setAliasTexParameters() {
		throw new UnsupportedOperationException("gap");
	}

	/** The GL texture name. */
	public int name() {
		return name_[0];
	}

	public int pixelsWide() {
		return width_;
	}

	public int pixelsHigh() {
		return height_;
	}

	/** The used size in points. */
	public CGGeometry.CGSize contentSize() {
		throw new UnsupportedOperationException("gap");
	}

	/** The used size in pixels. */
	public CGGeometry.CGSize contentSizeInPixels() {
		return size_;
	}

	/** The used part of the width, as a texture coordinate. */
	public float maxS() {
		return maxS_;
	}

	/** The used part of the height, as a texture coordinate. */
	public float maxT() {
		return maxT_;
	}

	public boolean hasPremultipliedAlpha() {
		return hasPremultipliedAlpha_;
	}

	public Texture2DPixelFormat pixelFormat() {
		return format_;
	}

	/** The premultiplied-alpha setting this texture was loaded with. */
	public TexturePreMultiplied preMulitpliedAlhpaValue() {
		return preMultipliedAlphaValue_;
	}

	/** Whether the texture has to be reloaded (after a GL context loss). */
	public boolean isDirty() {
		return dirty_;
	}

	public void setIsDirty(boolean dirty) {
		dirty_ = dirty;
	}
}
