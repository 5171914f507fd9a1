/*
 * Tests AlarmReceiver's reminder through Robolectric's shadows. scheduleNotification sets an alarm
 * the given number of seconds ahead, and handing the alarm's saved intent to onReceive posts a
 * notification with the given tag and texts. removeAllNotifications cancels both the pending alarm
 * and the posted notification. setUp creates the Application activity and looks up the alarm and
 * notification managers whose shadows the tests inspect.
 */
package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.hg.android.cocos2dx.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job 3's reminder: scheduled on stop, posted when its alarm fires, taken away on start. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	private Application mActivity;
	private AlarmManager mAlarmManager;
	private NotificationManager mNotificationManager;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Application.class).create().get();
		mAlarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
		mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void theReminderIsPostedWhenItsAlarmFires() {
		// Taken before scheduling; the 5000 ms delta covers the time between this line and the
		// call.
		long now = System.currentTimeMillis();

		// The delay of 72000 is in seconds, so the alarm is due 72,000,000 ms later; the
		// assertions below show the first text becomes the notification's content text and the
		// second its title.
		AlarmReceiver.scheduleNotification("Your sheep miss you.", "Your flock is waiting.", "sheep_notify",
				R.drawable.ic_notification, true, 72000, null);

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(mAlarmManager).getNextScheduledAlarm();
		assertEquals(now + 72000 * 1000L, alarm.getTriggerAtMs(), 5000);
		// the system delivers the alarm's broadcast to the receiver that the manifest declares
		new AlarmReceiver().onReceive(mActivity, shadowOf(alarm.operation).getSavedIntent());

		// Posted under the tag given to scheduleNotification, with id 1.
		Notification notification = shadowOf(mNotificationManager).getNotification("sheep_notify", 1);
		assertEquals("Your flock is waiting.", shadowOf(notification).getContentTitle());
		assertEquals("Your sheep miss you.", shadowOf(notification).getContentText());
		assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
	}

	@Test
	public void removingTheNotificationsCancelsTheAlarmAndThePostedOne() {
		// A 60 s alarm, fired at once by passing its saved intent straight to onReceive, so there
		// is both a posted notification to remove and an alarm to cancel.
		AlarmReceiver.scheduleNotification("ticker", "title", "sheep_notify", R.drawable.ic_notification, true, 60, null);
		new AlarmReceiver().onReceive(mActivity, shadowOf(shadowOf(mAlarmManager).getNextScheduledAlarm().operation).getSavedIntent());

		AlarmReceiver.removeAllNotifications();

		// No alarm is left pending.
		assertNull(shadowOf(mAlarmManager).getNextScheduledAlarm());
		assertEquals(0, shadowOf(mNotificationManager).size());
	}
}
