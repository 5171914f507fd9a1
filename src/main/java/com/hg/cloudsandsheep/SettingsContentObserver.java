package com.hg.cloudsandsheep;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observes the system settings (media volume) for MainGroup.
 */
public class SettingsContentObserver extends ContentObserver {

	public SettingsContentObserver(Handler handler) {
		super(handler);
	}
}
