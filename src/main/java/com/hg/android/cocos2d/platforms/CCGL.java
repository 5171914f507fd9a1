package com.hg.android.cocos2d.platforms;

import android.opengl.GLES11Ext;

/** Wrappers over the OES framebuffer calls of GLES11Ext, used by CCRenderTexture. */
public class CCGL {

	/** Generates n framebuffers and returns the name of the first. */
	public static int ccglGenFramebuffers(int n) {
		int[] framebuffers = new int[n];
		GLES11Ext.glGenFramebuffersOES(n, framebuffers, 0);
		return framebuffers[0];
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
		// 0 is "no framebuffer", so the caller's field no longer names the deleted one.
		GLES11Ext.glDeleteFramebuffersOES(n, new int[] { framebuffer }, 0);
		return 0;
	}
}
