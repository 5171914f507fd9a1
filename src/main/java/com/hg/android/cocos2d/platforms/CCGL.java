/*
 * Routes the OES framebuffer calls to the GL that the director's view holds at the moment of the
 * call. Each wrapper fetches that GL again through gl(), so the calls belong on the GL thread once
 * the renderer has stored a GL. The cast needs that GL to implement GL11ExtensionPack. Generated
 * names come back one at a time, and deletion hands back 0 for the caller to store.
 */
package com.hg.android.cocos2d.platforms;

import com.hg.android.cocos2d.CCDirector;

import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Wrappers over the OES framebuffer calls (CCRenderTexture, CCGrabber). They go to the GL of the
 * director's view, where the textures they attach live; its GL11ExtensionPack has them.
 */
public class CCGL {

	private static GL11ExtensionPack gl() {
		return (GL11ExtensionPack) CCDirector.sharedDirector().openGLView().gl();
	}

	/** Generates n framebuffers and returns the name of the first. */
	public static int ccglGenFramebuffers(int n) {
		// n must be at least 1, since only element 0 is read and a zero-length array would make
		// that read throw.
		int[] framebuffers = new int[n];
		gl().glGenFramebuffersOES(n, framebuffers, 0);
		return framebuffers[0];
	}

	public static void ccglBindFramebuffer(int target, int framebuffer) {
		gl().glBindFramebufferOES(target, framebuffer);
	}

	public static void ccglFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
		gl().glFramebufferTexture2DOES(target, attachment, textarget, texture, level);
	}

	public static int ccglCheckFramebufferStatus(int target) {
		return gl().glCheckFramebufferStatusOES(target);
	}

	/** Deletes the framebuffer and returns the name to keep in its place. */
	public static int ccglDeleteFramebuffers(int n, int framebuffer) {
		// 0 is "no framebuffer", so the caller's field no longer names the deleted one.
		gl().glDeleteFramebuffersOES(n, new int[] { framebuffer }, 0);
		return 0;
	}
}
