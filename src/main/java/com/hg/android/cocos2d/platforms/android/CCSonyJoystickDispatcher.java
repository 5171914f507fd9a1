package com.hg.android.cocos2d.platforms.android;

import android.view.MotionEvent;

/** Queues Xperia Play touchpad events and dispatches them once per frame on the GL thread. */
public class CCSonyJoystickDispatcher {

	private static CCSonyJoystickDispatcher sharedDispatcher_;

	public static CCSonyJoystickDispatcher sharedDispatcher() {
		if (sharedDispatcher_ == null) {
			sharedDispatcher_ = new CCSonyJoystickDispatcher();
		}
		return sharedDispatcher_;
	}

	/** Queues a touchpad event. */
	public void touch(MotionEvent event) {
		throw new UnsupportedOperationException("gap");
	}

	/** Dispatches the queued touchpad events. */
	public void processEvents() {
		throw new UnsupportedOperationException("gap");
	}
}
