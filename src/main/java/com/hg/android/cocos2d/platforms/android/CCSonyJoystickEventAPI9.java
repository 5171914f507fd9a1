/*
 * Counts an event as touchpad input when every bit of SOURCE_TOUCHPAD is set in its source,
 * whatever other source bits it carries.
 */
package com.hg.android.cocos2d.platforms.android;

import android.view.InputDevice;
import android.view.MotionEvent;

/** Touchpad detection through the event source of API 9 (MotionEvent.getSource). */
public class CCSonyJoystickEventAPI9 extends CCSonyJoystickEvent {

	@Override
	public boolean isJoystickEvent(MotionEvent event) {
		return (event.getSource() & InputDevice.SOURCE_TOUCHPAD) == InputDevice.SOURCE_TOUCHPAD;
	}
}
