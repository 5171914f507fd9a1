package com.hg.android.cocos2d.support;

import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry;

/**
 * One pointer of a MotionEvent. Pooled and refilled by CCTouchDispatcher.
 */
public class UITouch {

	public UITouch() {
	}

	/** @return the location in view coordinates (origin top left) */
	public CGGeometry.CGPoint locationInView() {
		throw new UnsupportedOperationException("gap");
	}

	/** @return the location before the last update, in view coordinates */
	public CGGeometry.CGPoint previousLocationInView() {
		throw new UnsupportedOperationException("gap");
	}

	public int getPointerID() {
		throw new UnsupportedOperationException("gap");
	}

	public void setPointerId(int pointerId) {
		throw new UnsupportedOperationException("gap");
	}

	/** Takes this pointer's location and phase from the event. */
	public void updateFromMotionEvent(int pointerIndex, MotionEvent event) {
		throw new UnsupportedOperationException("gap");
	}

	/** @return MotionEvent.ACTION_DOWN, _MOVE, _UP, _CANCEL or _OUTSIDE for this pointer */
	public int phase() {
		throw new UnsupportedOperationException("gap");
	}

	/** Clears the touch before it goes back to the pool. */
	public void dispose() {
		throw new UnsupportedOperationException("gap");
	}
}
