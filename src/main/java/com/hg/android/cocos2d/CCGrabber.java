/*
 * Redirects drawing into a texture through an OES framebuffer made in init and deleted in dealloc.
 * grab attaches the texture to it, then beforeRender binds and clears it, and afterRender puts
 * back the framebuffer that was bound before. oldFBO_ is a single field shared by these methods,
 * so each beforeRender must be followed by its afterRender before the next beforeRender.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;
import android.opengl.GLES11Ext;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.platforms.CCGL;

/** Renders into a texture through an OES framebuffer (for CCGrid effects). */
public class CCGrabber extends NSObject {

	/** The grabber's framebuffer. */
	private int fbo_;
	/** The framebuffer bound before, restored after grabbing and rendering. */
	private int oldFBO_;

	@Override
	public void init() {
		super.init();
		fbo_ = CCGL.ccglGenFramebuffers(1);
	}

	@Override
	public void dealloc() {
		fbo_ = CCGL.ccglDeleteFramebuffers(1, fbo_);
		super.dealloc();
	}

	/** Asked of the view's GL, like the framebuffer calls of CCGL. */
	private static int boundFramebuffer() {
		int[] binding = new int[1];
		CCDirector.sharedDirector().openGLView().gl().glGetIntegerv(GLES11Ext.GL_FRAMEBUFFER_BINDING_OES, binding, 0);
		return binding[0];
	}

	/** Attaches the texture to the grabber's framebuffer. */
	public void grab(CCTexture2D texture) {
		// The current binding is saved first, so grab finishes with the framebuffer that was bound
		// when it began.
		oldFBO_ = boundFramebuffer();

		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, fbo_);
		CCGL.ccglFramebufferTexture2D(GLES11Ext.GL_FRAMEBUFFER_OES, GLES11Ext.GL_COLOR_ATTACHMENT0_OES,
				GLES10.GL_TEXTURE_2D, texture.name(), 0);

		// As in CCRenderTexture, a texture that can't be attached is an error.
		int status = CCGL.ccglCheckFramebufferStatus(GLES11Ext.GL_FRAMEBUFFER_OES);
		if (status != GLES11Ext.GL_FRAMEBUFFER_COMPLETE_OES)
			throw new IllegalStateException("Frame Grabber: could not attach texture to framebuffer");

		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, oldFBO_);
	}

	/** Binds the framebuffer and clears it, so the next draws go into the texture. */
	public void beforeRender(CCTexture2D texture) {
		oldFBO_ = boundFramebuffer();
		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, fbo_);

		// transparent, so that only what is drawn shows
		GLES10.glClearColor(0, 0, 0, 0);
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
	}

	/** Restores the previous framebuffer. */
	public void afterRender(CCTexture2D texture) {
		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, oldFBO_);
	}
}
