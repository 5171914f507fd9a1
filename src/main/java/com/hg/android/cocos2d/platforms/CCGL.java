package com.hg.android.cocos2d.platforms;

import android.opengl.GLES11Ext;

/** Wrappers over the OES framebuffer calls of GLES11Ext, used by CCRenderTexture. */
public class CCGL {

	/** Generates n framebuffers and returns the name of the first. */
	public static int ccglGenFramebuffers(int n) {
		throw new UnsupportedOperationException("gap");
	}

	public static void ccglBindFramebuffer(int target, int framebuffer) {
		GLES11Ext.glBindFramebufferOES(target, framebuffer);
	}

	public static void ccglFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
		GLES11Ext.glFramebufferTexture2DOES(target, attachment, textarget, texture, level);
	}

	public static int ccglCheckFramebufferStatus(int target) {
		return GLES11Ext.glCheckFramebufferStatusOES(target);
	}

	/** Deletes the framebuffer and returns the name to keep in its place. */
	public static int ccglDeleteFramebuffers(int n, int framebuffer) {
		throw new UnsupportedOperationException("gap");
	}
}
