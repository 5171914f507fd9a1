package com.hg.android.cocos2d.support;

import android.content.Context;
import android.graphics.Rect;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;

import javax.microedition.khronos.opengles.GL10;

/** The director's GL view: runs the GL loop of a GLSurfaceView and hands touches and keys to the dispatchers. */
public class GLRenderer {

	/** The host activity. */
	public final Context app;

	protected Rect frame_;
	protected GLSurfaceView view_;

	public GLRenderer(Context app, Rect frame, GLSurfaceView view) {
		this.app = app;
		frame_ = frame;
		view_ = view;
	}

	/** The GL interface of the current surface. */
	public GL10 gl() {
		throw new UnsupportedOperationException("gap");
	}

	/** The view size in points. */
	public CGGeometry.CGSize size() {
		throw new UnsupportedOperationException("gap");
	}

	/** The view size in pixels. */
	public CGGeometry.CGSize sizeInPixels() {
		throw new UnsupportedOperationException("gap");
	}

	/** Scale of the drawing canvas, applied by the director to every frame. */
	public float canvasScale() {
		throw new UnsupportedOperationException("gap");
	}

	/** Sets the content scale factor. */
	public void setScale(float scale) {
		throw new UnsupportedOperationException("gap");
	}

	/** Sets the seconds between two frames. */
	public void setAnimationInterval(float interval) {
		throw new UnsupportedOperationException("gap");
	}

	/** Starts the frame loop. */
	public void registerTimer(Object timer) {
		throw new UnsupportedOperationException("gap");
	}

	/** Stops the frame loop. */
	public void removeTimer(Object timer) {
		throw new UnsupportedOperationException("gap");
	}

	public void setTouchDelegate(CCTouchDispatcher delegate) {
		throw new UnsupportedOperationException("gap");
	}

	public void setKeyDelegate(CCKeyDispatcher delegate) {
		throw new UnsupportedOperationException("gap");
	}

	public void setIsInTouchMode(boolean inTouchMode) {
		throw new UnsupportedOperationException("gap");
	}

	/** Runs the runnable on the GL thread before the next frame. */
	public void queueEvent(Runnable runnable) {
		throw new UnsupportedOperationException("gap");
	}
}
