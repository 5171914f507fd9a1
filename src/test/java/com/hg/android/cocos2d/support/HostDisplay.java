/*
 * Drives a GLSurfaceView's renderer by hand from the test thread. surfaceCreated gives it a new
 * context and the view's size, drawFrame runs one frame in that context, and surfaceDestroyed
 * hands the view back to its own GL thread. gl_ links surfaceCreated to drawFrame, so frames are
 * drawn in the context of the latest surface.
 */
package com.hg.android.cocos2d.support;

import javax.microedition.khronos.opengles.GL10;

import glstandin.GL10StandIn;

/**
 * The host's side of a GLSurfaceView under Robolectric, which gives a SurfaceView no surface and
 * has no EGL: this plays the view's GL thread while the view has a surface. It hands the view's
 * renderer a surface with the stand-in GL10 and runs its frames, on the calling thread, which
 * thereby is the GL thread; when the surface goes, the view's own GL thread takes over again.
 */
public class HostDisplay {

	private final GLSurfaceView view_;
	/**
	 * Replaced on every surfaceCreated; drawFrame uses whatever it holds.
	 */
	private GL10 gl_;

	public HostDisplay(GLSurfaceView view) {
		view_ = view;
	}

	/** The renderer that the game set on the view; null before setEventDelegate. */
	public GLRenderer renderer() {
		return view_.renderer_;
	}

	/**
	 * A new surface of the view's size with a new GL context: the renderer's surface created and
	 * changed callbacks, as the GL thread makes them.
	 */
	public void surfaceCreated() {
		gl_ = GL10StandIn.create();
		view_.renderer_.onSurfaceCreated(gl_, null);
		// Called straight after the surface is created, with the view's current width and height,
		// in the same order the GL thread uses.
		view_.renderer_.onSurfaceChanged(gl_, view_.getWidth(), view_.getHeight());
	}

	/**
	 * The surface goes, as the view's holder tells it: the view's GL thread runs the events queued
	 * so far, and those that come, until the next surface.
	 */
	public void surfaceDestroyed() {
		view_.surfaceDestroyed(view_.getHolder());
	}

	/** One frame of the GL loop. */
	public void drawFrame() {
		// Draws in the context of the latest surfaceCreated.
		view_.renderer_.onDrawFrame(gl_);
	}

	/** Milliseconds between two frames, as the view has them now. */
	public int frameDelay() {
		return view_.getDelay();
	}
}
