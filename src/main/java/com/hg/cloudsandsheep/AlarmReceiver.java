package com.hg.cloudsandsheep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the local reminder notification through the AlarmManager and posts it when the alarm
 * fires.
 */
public class AlarmReceiver extends BroadcastReceiver {

	public static void scheduleNotification(String tickerText, String title, String tag, int iconResId,
			boolean autoCancel, int delaySeconds, String extra) {
		throw new UnsupportedOperationException("gap");
	}

	public static void removeAllNotifications() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		throw new UnsupportedOperationException("gap");
	}
}
