package com.hg.android.cocos2d.support;

import android.view.MotionEvent;

/** Pinch (scale) gesture detector that CCTouchDispatcher feeds with the targeted touch events. */
public class CCScaleGestureDetector {

	/** Feeds one touch event; returns whether the detector used it. */
	public boolean onTouchEvent(MotionEvent event) {
		throw new UnsupportedOperationException("gap");
	}
}
