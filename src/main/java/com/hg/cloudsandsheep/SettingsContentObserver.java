/*
 * Forwards every change of the observed settings to the sound singleton, which checks the device
 * volume again; the handler given to the constructor decides which thread onChange runs on.
 */
package com.hg.cloudsandsheep;

import android.database.ContentObserver;
import android.os.Handler;

import com.hg.cloudsandsheep.sound.Sounds;

/**
 * Observes the system settings for MainGroup: a change of the media volume switches the game's
 * sounds off at volume 0 and on again above it.
 */
public class SettingsContentObserver extends ContentObserver {

	public SettingsContentObserver(Handler handler) {
		super(handler);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Sounds.getInstance().checkDeviceVolume();
	}
}
