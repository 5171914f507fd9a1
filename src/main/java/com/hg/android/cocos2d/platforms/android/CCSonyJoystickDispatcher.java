/*
 * Holds copies of touchpad events from the input thread until a processEvents call takes them out
 * under the same lock and recycles them.
 */
package com.hg.android.cocos2d.platforms.android;

import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Queues Xperia Play touchpad events and dispatches them once per frame on the GL thread.
 * Touchpad events never reach the screen's touch delegates; the game registers no touchpad
 * receiver, so a frame takes them out of the queue and lets them go.
 */
public class CCSonyJoystickDispatcher {

	private static CCSonyJoystickDispatcher sharedDispatcher_;

	private final ArrayList<MotionEvent> touchCache_ = new ArrayList<MotionEvent>(10);

	public static CCSonyJoystickDispatcher sharedDispatcher() {
		if (sharedDispatcher_ == null) {
			sharedDispatcher_ = new CCSonyJoystickDispatcher();
		}
		return sharedDispatcher_;
	}

	/** Queues a touchpad event. A copy is kept, since the caller may recycle the event. */
	public void touch(MotionEvent event) {
		synchronized (touchCache_) {
			touchCache_.add(MotionEvent.obtain(event));
		}
	}

	/** Dispatches the queued touchpad events. */
	public void processEvents() {
		synchronized (touchCache_) {
			for (MotionEvent event : touchCache_) {
				// Each queued event is a copy made by obtain, so this class owns it and recycles
				// it once; clearing the list keeps any event from being recycled twice.
				event.recycle();
			}
			touchCache_.clear();
		}
	}
}
