/*
 * Checks what leaving the game from the pasture does. After Host.play, the activity is paused and
 * stopped, then the surface is destroyed. That must write pasture0.save and the Profile0Level
 * preference, and schedule an alarm whose intent data names sheep_notify.
 */
package com.hg.cloudsandsheep;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

/** Job 3, the stop: the running pasture is saved, and the player who played gets a reminder. */
@RunWith(RobolectricTestRunner.class)
public class StopTest {

	@Test
	public void leavingTheAppFromThePastureSavesItAndSchedulesTheSheepReminder() {
		Host host = Host.start();
		host.play();
		File save = new File(host.activity.getFilesDir(), "pasture0.save");
		// Checked absent first, so the file is known to come from this stop.
		assertFalse(save.exists());

		// left as by the home key: the surface goes after the stop, and no frame comes
		host.controller.pause().stop();
		host.display.surfaceDestroyed();

		// the view's GL thread has run the save without a surface: the file and the slot's summary
		assertTrue(save.isFile());
		assertTrue(host.activity.getPreferences(Context.MODE_PRIVATE).contains("Profile0Level"));
		AlarmManager alarms = (AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE);
		// the reminder set at this stop (one that an earlier launch set at its own stop may stand too)
		boolean reminder = false;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			reminder |= "sheep_notify".equals(shadowOf(alarm.operation).getSavedIntent().getData().getSchemeSpecificPart())
					&& Math.abs(System.currentTimeMillis() + 72000 * 1000L - alarm.getTriggerAtMs()) < 60000;
		}
		assertTrue(reminder);
	}
}
