/*
 * Wraps one OpenGL ES 1 texture on the director's GL. initWithImage and initWithString both end in
 * initWithData, which creates a texture name, sets linear filtering and edge clamping, and has
 * upload convert the Bitmap's ARGB pixels into a power-of-two buffer of the chosen format. The
 * used part is recorded as size_ in pixels and as maxS_ and maxT_ texture coordinates, which
 * drawAtPoint and the size getters read. The class-wide pixel format and premultiply defaults are
 * read at creation, so they must be set before loading.
 */
package com.hg.android.cocos2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.ccUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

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

	/**
	 * These two defaults are read only inside initWithImage and initWithData, so changing them
	 * affects later loads, not textures already made.
	 */
	private static Texture2DPixelFormat defaultAlphaPixelFormat_ = Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888;
	private static TexturePreMultiplied loadWithPreMultipliedAlpha_ = TexturePreMultiplied.kTexturePreMultiplied_Yes;

	/** The GL texture name, in an array for glGenTextures/glDeleteTextures. */
	protected int[] name_ = new int[1];
	protected int width_;
	protected int height_;
	protected CGGeometry.CGSize size_;
	/**
	 * Used size divided by texture size, so each lies between 0 and 1; set in initWithData.
	 */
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

	/** The GL of the director's view, where the textures live. */
	private static GL10 gl() {
		// Every GL call goes through the shared director, so textures can only be made or drawn
		// once its view has a GL.
		return CCDirector.sharedDirector().openGLView().gl();
	}

	/** Uploads the bitmap, padded to power-of-two sides, in the default pixel format. */
	public void initWithImage(Bitmap image) {
		// A 100x60 image gives a 128x64 texture, of which 100x60 pixels are used.
		int width = ccUtils.ccNextPOT(image.getWidth());
		int height = ccUtils.ccNextPOT(image.getHeight());
		// The size passed is the bitmap's own width and height in pixels, not the padded sides.
		initWithData(image, defaultAlphaPixelFormat_, width, height, CGGeometry.CGSizeMake(image.getWidth(), image.getHeight()));
	}

	/** Uploads the bitmap as a texture of width x height pixels, of which size is used. */
	public void initWithData(Bitmap data, Texture2DPixelFormat pixelFormat, int width, int height, CGGeometry.CGSize size) {
		// A new name every time: after a context loss the old one means nothing to the new
		// context.
		GL10 gl = gl();
		gl.glGenTextures(1, name_, 0);
		// The new texture stays bound, so the parameter calls and the upload below apply to it.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, name_[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		// An alpha-only texture takes its color from the vertices, so it has nothing to
		// premultiply and is blended with its alpha.
		preMultipliedAlphaValue_ = loadWithPreMultipliedAlpha_;
		// Must be set before upload, which reads hasPremultipliedAlpha_ to decide whether to scale
		// the color channels by alpha.
		hasPremultipliedAlpha_ = pixelFormat != Texture2DPixelFormat.kTexture2DPixelFormat_A8
				&& preMultipliedAlphaValue_ == TexturePreMultiplied.kTexturePreMultiplied_Yes;

		upload(gl, data, pixelFormat, width, height);

		width_ = width;
		height_ = height;
		size_ = CGGeometry.CGSizeMake(size.width, size.height);
		format_ = pixelFormat;
		// Example: a 100x60 image in a 128x64 texture gives maxS_ 100/128 = 0.78125 and maxT_
		// 60/64 = 0.9375; size holds floats, so this is not integer division.
		maxS_ = size.width / width;
		maxT_ = size.height / height;
	}

	/**
	 * Converts the bitmap's pixels to the format and uploads them. Rows go top first, so texture
	 * coordinate t = 0 is the top of the image; the part beyond the bitmap stays transparent.
	 */
	private void upload(GL10 gl, Bitmap data, Texture2DPixelFormat pixelFormat, int width, int height) {
		// A bitmap larger than the texture is cropped to it, not scaled.
		int w = Math.min(data.getWidth(), width);
		int h = Math.min(data.getHeight(), height);
		// getPixels gives unpremultiplied ARGB
		int[] pixels = new int[w * h];
		// Stride w reads the rows packed, so pixel (x, y) sits at y * w + x.
		data.getPixels(pixels, 0, w, 0, 0, w, h);

		int bytesPerPixel, glFormat, glType;
		switch (pixelFormat) {
		case kTexture2DPixelFormat_RGBA4444:
			bytesPerPixel = 2; glFormat = GL10.GL_RGBA; glType = GL10.GL_UNSIGNED_SHORT_4_4_4_4;
			break;
		case kTexture2DPixelFormat_RGB565:
			bytesPerPixel = 2; glFormat = GL10.GL_RGB; glType = GL10.GL_UNSIGNED_SHORT_5_6_5;
			break;
		case kTexture2DPixelFormat_A8:
			bytesPerPixel = 1; glFormat = GL10.GL_ALPHA; glType = GL10.GL_UNSIGNED_BYTE;
			break;
		default:
			bytesPerPixel = 4; glFormat = GL10.GL_RGBA; glType = GL10.GL_UNSIGNED_BYTE;
			break;
		}

		// Sized for the whole padded texture; a new direct buffer starts zero-filled, which is
		// what leaves the padding transparent.
		ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * bytesPerPixel).order(ByteOrder.nativeOrder());
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int argb = pixels[y * w + x];
				int a = argb >>> 24;
				int r = (argb >> 16) & 0xff;
				int g = (argb >> 8) & 0xff;
				int b = argb & 0xff;
				if (hasPremultipliedAlpha_) {
					// Integer premultiply rounds down: red 200 at alpha 128 becomes 200 * 128 /
					// 255 = 100.
					r = r * a / 255;
					g = g * a / 255;
					b = b * a / 255;
				}
				// The offset uses the padded width, not w, so each row starts at its place in the
				// texture.
				int i = (y * width + x) * bytesPerPixel;
				switch (pixelFormat) {
				case kTexture2DPixelFormat_RGBA4444:
					// Keeps the top four bits of each channel, red highest and alpha lowest, in
					// the layout of GL_UNSIGNED_SHORT_4_4_4_4; packed shorts are written in native
					// order as GL reads them.
					buffer.putShort(i, (short) ((r >> 4) << 12 | (g >> 4) << 8 | (b >> 4) << 4 | a >> 4));
					break;
				case kTexture2DPixelFormat_RGB565:
					// Example: r 255, g 128, b 0 packs to 31 << 11 | 32 << 5 | 0 = 0xFC00; alpha
					// is dropped.
					buffer.putShort(i, (short) ((r >> 3) << 11 | (g >> 2) << 5 | b >> 3));
					break;
				case kTexture2DPixelFormat_A8:
					buffer.put(i, (byte) a);
					break;
				default:
					// Bytes go R, G, B, A, the order GL_RGBA with GL_UNSIGNED_BYTE reads.
					buffer.put(i, (byte) r).put(i + 1, (byte) g).put(i + 2, (byte) b).put(i + 3, (byte) a);
					break;
				}
			}
		}
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, glFormat, width, height, 0, glFormat, glType, buffer);
	}

	/** Renders the string into a texture of the given dimensions. */
	public void initWithString(String string, CGGeometry.CGSize dimensions, Paint.Align alignment, Typeface font, float fontSize) {
		// Dimensions and font size are in points; the text is drawn in pixels, so it stays sharp
		// with retina on. Lines are split at '\n' and laid out from the top.
		final float scale = CCMacros.CC_CONTENT_SCALE_FACTOR();
		CGGeometry.CGSize dim = CGGeometry.CGSizeMake(dimensions.width * scale, dimensions.height * scale);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTypeface(font);
		paint.setTextSize(fontSize * scale);
		paint.setTextAlign(alignment);

		float x = 0;
		// x is the anchor for setTextAlign: the left edge, the middle or the right edge of the
		// box.
		if (alignment == Paint.Align.CENTER)
			x = dim.width / 2;
		else if (alignment == Paint.Align.RIGHT)
			x = dim.width;

		int width = ccUtils.ccNextPOT((int) Math.ceil(dim.width));
		int height = ccUtils.ccNextPOT((int) Math.ceil(dim.height));
		// An ALPHA_8 bitmap keeps only glyph coverage, which upload then writes out as A8.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(bitmap);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// ascent is negative, so -ascent puts the first baseline just low enough for the tallest
		// glyphs to fit under the top edge.
		float y = -metrics.ascent;
		// The -1 limit keeps trailing empty lines, so "a\n" still advances a line; text below the
		// bitmap's height is clipped.
		for (String line : string.split("\n", -1)) {
			canvas.drawText(line, x, y, paint);
			// Each line moves down by descent minus ascent plus leading, the font's own line
			// spacing.
			y += metrics.descent - metrics.ascent + metrics.leading;
		}

		// dim is in pixels, so size_ holds the pixel box and contentSize divides it back to
		// points.
		initWithData(bitmap, Texture2DPixelFormat.kTexture2DPixelFormat_A8, width, height, dim);
		// The pixels are already copied into GL, so the bitmap can be released here.
		bitmap.recycle();
	}

	/** Draws the whole texture with its lower left corner at the point. */
	public void drawAtPoint(CGGeometry.CGPoint point) {
		// The drawn quad covers the used area in pixels: a 100x60 image in a 128x64 texture draws
		// 100x60 units.
		final float width = width_ * maxS_;
		final float height = height_ * maxT_;
		// t = 0 is the top row of the image, so the upper corners take t = 0.
		float[] coordinates = { 0, maxT_, maxS_, maxT_, 0, 0, maxS_, 0 };
		// The corners go bottom-left, bottom-right, top-left, top-right, forming two triangles as
		// a strip and matching the coordinate pairs above.
		float[] vertices = { point.x, point.y, 0, width + point.x, point.y, 0,
				point.x, height + point.y, 0, width + point.x, height + point.y, 0 };

		GL10 gl = gl();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, name_[0]);
		// Vertex and texture-coordinate arrays and GL_TEXTURE_2D are not enabled here, so they
		// must already be on when this is called.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, floatBuffer(vertices));
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, floatBuffer(coordinates));
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	private static FloatBuffer floatBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Rewinding to 0 after put lets GL read from the first value.
		buffer.put(values).position(0);
		return buffer;
	}

	/** Uses GL_NEAREST filtering, for pixel-exact drawing. */
	public void setAliasTexParameters() {
		GL10 gl = gl();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, name_[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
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
		final float scale = CCMacros.CC_CONTENT_SCALE_FACTOR();
		// Example: with a scale factor of 2, a 200x120 pixel size reports 100x60 points.
		return CGGeometry.CGSizeMake(size_.width / scale, size_.height / scale);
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
