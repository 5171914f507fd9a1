/*
 * Base touchpad check for platforms whose events carry no source; CCSonyJoystickEventAPI9
 * overrides it where a source is available.
 */
package com.hg.android.cocos2d.platforms.android;

import android.view.MotionEvent;

/** Tells Xperia Play touchpad events from screen touches. */
public class CCSonyJoystickEvent {

	/**
	 * Whether the event comes from the touchpad. Before API 9 an event does not say where it
	 * comes from, so every event counts as a screen touch.
	 */
	public boolean isJoystickEvent(MotionEvent event) {
		return false;
	}
}
