package com.hg.android.cocos2d.platforms.android;

import android.view.MotionEvent;

/** Tells Xperia Play touchpad events from screen touches. */
public class CCSonyJoystickEvent {

	/** Whether the event comes from the touchpad. */
	public boolean isJoystickEvent(MotionEvent event) {
		throw new UnsupportedOperationException("gap");
	}
}
