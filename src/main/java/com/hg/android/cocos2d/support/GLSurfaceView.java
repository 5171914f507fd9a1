package com.hg.android.cocos2d.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The rendering surface of the game (layout main, id CCGLSurfaceView1); its GLRenderer runs the GL loop. */
public class GLSurfaceView extends SurfaceView {

	/** Milliseconds between two frames. */
	private int delay_;

	public GLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the renderer that gets this view's surface, touch and key events. */
	public void setEventDelegate(GLRenderer renderer) {
		throw new UnsupportedOperationException("gap");
	}

	public void setDelay(int delay) {
		delay_ = delay;
	}

	public int getDelay() {
		return delay_;
	}
}
