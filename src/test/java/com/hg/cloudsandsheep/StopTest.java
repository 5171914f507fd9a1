package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Job 3, the stop: the reminder for a player who played. (Its save of the running pasture waits
 * until the pasture can be reached from the start.)
 */
@RunWith(RobolectricTestRunner.class)
public class StopTest {

	@Test
	public void leavingTheGameAfterPlayingSchedulesTheSheepReminder() {
		Host host = Host.start();
		host.frame();
		AlarmManager alarms = (AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE);
		host.controller.pause().stop();
		assertNull("nothing played, no reminder", shadowOf(alarms).getNextScheduledAlarm());

		host.controller.restart().start().resume();
		host.activity.setPlayedGame(true);
		host.controller.pause().stop();

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals("sheep_notify", shadowOf(alarm.operation).getSavedIntent().getData().getSchemeSpecificPart());
		assertEquals(System.currentTimeMillis() + 72000 * 1000L, alarm.getTriggerAtMs(), 60000);
	}
}
