/*
 * Renders nodes into an offscreen texture through an OpenGL ES 1.x framebuffer object and shows
 * that texture through a child sprite. initWithWidth builds the texture and framebuffer once. Each
 * drawing pass is then wrapped in begin or beginWithClear followed by end, which swap in the
 * framebuffer, projection and viewport and then put them back. Between begin and end the previous
 * framebuffer id sits in oldFBO_ and the previous clear color in clearColor_, so nesting two
 * passes on one instance overwrites both.
 */
package com.hg.android.cocos2d;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.platforms.CCGL;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class CCRenderTexture extends CCNode {

	public static final int kCCImageFormatJPG = 0;
	public static final int kCCImageFormatPNG = 1;
	public static final int kCCImageFormatRawData = 2;

	/**
	 * One-int buffer reused to read the current framebuffer binding; it is created in
	 * initWithWidth, so begin needs init to have run first.
	 */
	private IntBuffer bufferCache;
	/**
	 * RGBA clear color captured by saveGLstate and written back by restoreGLstate; allocated on
	 * the first save.
	 */
	FloatBuffer clearColor_;

	int fbo_;
	int oldFBO_;

	CCSprite sprite_;
	CCTexture2D texture_;

	public static CCRenderTexture renderTextureWithWidth(Class<? extends CCRenderTexture> clazz, int w, int h,
			CCTexture2D.Texture2DPixelFormat pixelFormat) {
		CCRenderTexture ret = NSObject.alloc(clazz);
		ret.initWithWidth(w, h, pixelFormat);
		return ret;
	}

	public void begin() {
		saveGLstate();

		CCMacros.CC_DISABLE_DEFAULT_GL_STATES();

		// Paired with glPopMatrix in end, so the projection change below is undone when the pass
		// finishes.
		GLES10.glPushMatrix();

		CGGeometry.CGSize texSize = texture_.contentSizeInPixels();

		// Calculate the adjustment ratios based on the old and new projections
		CGGeometry.CGSize size = CCDirector.sharedDirector().displaySizeInPixels();
		// For a 960x640 display and a 480x320 texture both ratios are 2, so glOrthof spans
		// -0.5..0.5 and scales by 2, offsetting the smaller viewport set next so drawn objects
		// keep their pixel size.
		float widthRatio = size.width / texSize.width;
		float heightRatio = size.height / texSize.height;

		// Adjust the orthographic projection and viewport
		GLES10.glOrthof((float) -1.0 / widthRatio, (float) 1.0 / widthRatio, (float) -1.0 / heightRatio,
				(float) 1.0 / heightRatio, -1, 1);

		GLES10.glViewport(0, 0, (int) texSize.width, (int) texSize.height);

		// glGetIntegerv writes from the buffer's position, so it is rewound before the read; end
		// rebinds the id stored here.
		bufferCache.position(0);
		GLES10.glGetIntegerv(GLES11Ext.GL_FRAMEBUFFER_BINDING_OES, bufferCache);
		oldFBO_ = bufferCache.get(0);

		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, fbo_);

		CCMacros.CC_ENABLE_DEFAULT_GL_STATES();
	}

	/**
	 * Same setup as begin, plus a color and depth clear issued after the texture's framebuffer is
	 * bound so only the texture is cleared; the clear color set here is reverted in end.
	 */
	public void beginWithClear(float r, float g, float b, float a) {
		saveGLstate();
		CCMacros.CC_DISABLE_DEFAULT_GL_STATES();

		GLES10.glPushMatrix();

		CGGeometry.CGSize texSize = texture_.contentSizeInPixels();

		// Calculate the adjustment ratios based on the old and new projections
		CGGeometry.CGSize size = CCDirector.sharedDirector().displaySizeInPixels();
		float widthRatio = size.width / texSize.width;
		float heightRatio = size.height / texSize.height;

		// Adjust the orthographic projection and viewport
		GLES10.glOrthof((float) -1.0 / widthRatio, (float) 1.0 / widthRatio, (float) -1.0 / heightRatio,
				(float) 1.0 / heightRatio, -1, 1);

		GLES10.glViewport(0, 0, (int) texSize.width, (int) texSize.height);

		bufferCache.position(0);
		GLES10.glGetIntegerv(GLES11Ext.GL_FRAMEBUFFER_BINDING_OES, bufferCache);
		oldFBO_ = bufferCache.get(0);

		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, fbo_);

		GLES10.glClearColor(r, g, b, a);
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);

		CCMacros.CC_ENABLE_DEFAULT_GL_STATES();
	}

	/**
	 * A complete pass with nothing drawn, leaving the texture filled with the given color.
	 */
	public void clear(float r, float g, float b, float a) {
		begin();

		GLES10.glClearColor(r, g, b, a);
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);

		end();
	}

	@Override
	public void dealloc() {
		// Keeps whatever id ccglDeleteFramebuffers returns as the new fbo_ value.
		fbo_ = CCGL.ccglDeleteFramebuffers(1, fbo_);
		super.dealloc();
	}

	/**
	 * Undoes begin in reverse: rebinds the saved framebuffer, pops the matrix, resets the viewport
	 * to the full display size rather than a saved value, then restores the clear color.
	 */
	public void end() {
		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, oldFBO_);

		GLES10.glPopMatrix();

		CGGeometry.CGSize size = CCDirector.sharedDirector().displaySizeInPixels();

		GLES10.glViewport(0, 0, (int) size.width, (int) size.height);
		restoreGLstate();
	}

	public Object getUIImageAsDataFromBuffer(int format) {
		throw new UnsupportedOperationException(
				"CCRenderTexture::getUIImageAsDataFromBuffer() not implemented");
	}

	public void initWithWidth(int w, int h) {
		initWithWidth(w, h, CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
	}

	protected void restoreGLstate() {
		clearColor_.position(0);
		// Java evaluates arguments left to right, so the four relative get calls read red, green,
		// blue and alpha in order.
		GLES10.glClearColor(clearColor_.get(), clearColor_.get(), clearColor_.get(), clearColor_.get());
	}

	public boolean saveBuffer(String name) {
		throw new UnsupportedOperationException("CCRenderTexture::saveBuffer() not implemented");
	}

	public boolean saveBuffer(String name, int format) {
		throw new UnsupportedOperationException("CCRenderTexture::saveBuffer() not implemented");
	}

	protected void saveGLstate() {
		if (clearColor_ == null)
			clearColor_ = FloatBuffer.allocate(4);
		clearColor_.position(0);
		// Rewound so glGetFloatv fills indices 0..3.
		GLES11.glGetFloatv(GLES11.GL_COLOR_CLEAR_VALUE, clearColor_);
	}

	public void setSprite(CCSprite sprite) {
		this.sprite_ = sprite;
	}

	public CCSprite sprite() {
		return sprite_;
	}

	/**
	 * initializes a RenderTexture object with width and height in points and a
	 * pixel format
	 */
	public void initWithWidth(int width, int height, CCTexture2D.Texture2DPixelFormat format) {
		super.init();

		// Converts points to pixels; with factor 2, a 100-point width becomes 200 pixels, and the
		// compound assignment truncates the result back to int.
		float widthScaleFactor = CCMacros.CC_CONTENT_SCALE_FACTOR();
		float heightScaleFactor = CCMacros.CC_CONTENT_SCALE_FACTOR();
		width *= widthScaleFactor;
		height *= heightScaleFactor;

		// Records the binding active before init so it can be restored at the end of this method.
		GLES10.glGetIntegerv(GLES11Ext.GL_FRAMEBUFFER_BINDING_OES, bufferCache = IntBuffer.allocate(1));
		oldFBO_ = bufferCache.get(0);

		// A blank ARGB bitmap of the pixel size supplies the texture's initial contents; it is
		// freed once initWithImage returns.
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		texture_ = new CCTexture2D();
		texture_.initWithImage(image);
		image.recycle();
		
		fbo_ = CCGL.ccglGenFramebuffers(1);
		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, fbo_);

		CCGL.ccglFramebufferTexture2D(GLES11Ext.GL_FRAMEBUFFER_OES, GLES11Ext.GL_COLOR_ATTACHMENT0_OES,
				GLES10.GL_TEXTURE_2D, texture_.name(), 0);

		// An incomplete framebuffer aborts init with IllegalStateException, leaving the new
		// framebuffer bound.
		int status = CCGL.ccglCheckFramebufferStatus(GLES11Ext.GL_FRAMEBUFFER_OES);
		if (status != GLES11Ext.GL_FRAMEBUFFER_COMPLETE_OES)
			throw new IllegalStateException("Render Texture: " + format + " Could not attach texture to framebuffer");

		texture_.setAliasTexParameters();

		// No need to retain it again. Since it is the same as the init
		sprite_ = CCSprite.spriteWithTexture(texture_);
		texture_.release();

		sprite_.setScaleY(-1);

		this.addChild(sprite_);

		// GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends the sprite as premultiplied-alpha color.
		int[] tBlendFunc = { GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA };
		sprite_.setBlendFunc(tBlendFunc);

		// Rebinds the earlier framebuffer so creating a render texture does not redirect later
		// drawing.
		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, oldFBO_);
	}

	/**
	 * Same as the four-argument factory with the pixel format fixed to RGBA8888.
	 */
	public static CCRenderTexture renderTextureWithWidth(Class<? extends CCRenderTexture> clazz, int w, int h) {
		CCRenderTexture ret = NSObject.alloc(clazz);
		ret.initWithWidth(w, h, CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		return ret;
	}

}
