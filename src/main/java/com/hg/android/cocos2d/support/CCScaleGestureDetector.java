/*
 * Wraps the platform ScaleGestureDetector with a listener that does nothing, so it serves only to
 * tell when a pinch is under way.
 */
package com.hg.android.cocos2d.support;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCTouchDispatcher;

/**
 * Pinch (scale) gesture detector that CCTouchDispatcher feeds with the targeted touch events.
 * While a pinch is in progress, the dispatcher is told that a gesture handles the touches, so
 * they don't reach the targeted delegates.
 */
public class CCScaleGestureDetector {

	/**
	 * Built together with the object, so ResHandler must already hold a context.
	 */
	private final ScaleGestureDetector detector_ = new ScaleGestureDetector(ResHandler.getContext(),
			new ScaleGestureDetector.SimpleOnScaleGestureListener(),
			// the events come on the GL thread, which has no looper of its own
			new Handler(Looper.getMainLooper()));

	/** Feeds one touch event; returns whether the detector used it. */
	public boolean onTouchEvent(MotionEvent event) {
		boolean used = detector_.onTouchEvent(event);
		// This only ever sets the flag and never clears it, and an event that ends the pinch sets
		// nothing.
		if (detector_.isInProgress()) {
			CCTouchDispatcher.sharedDispatcher().setHandleGeture(true);
		}
		return used;
	}
}
