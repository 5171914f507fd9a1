/*
 * Three parts share the intent that alarmIntent builds. scheduleNotification stores the
 * notification's fields as extras on it and records the tag. removeAllNotifications rebuilds the
 * same intent for each recorded tag to find the pending alarm. onReceive reads the extras back to
 * build and post the notification. The tag set in the preferences is the only state these parts
 * share, and each write replaces the whole set.
 */
package com.hg.cloudsandsheep;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.hg.android.cocos2dx.Application;

import java.util.HashSet;
import java.util.Set;

/**
 * Schedules the local reminder notification through the AlarmManager and posts it when the alarm
 * fires.
 * <p>
 * Each tag has one alarm and one notification: scheduling a tag again replaces its alarm. The
 * tags with an alarm are kept in the preferences "AlarmReceiver", so that removeAllNotifications
 * finds their alarms after a restart.
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String PREFERENCES = "AlarmReceiver";
	private static final String P_TAGS = "ScheduledTags";

	private static final String EXTRA_TICKER = "ticker";
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_TAG = "tag";
	private static final String EXTRA_ICON = "icon";
	private static final String EXTRA_AUTO_CANCEL = "autoCancel";
	/** Passed on to the activity that the notification opens. */
	private static final String EXTRA_NOTIFICATION = "notification";

	private static final String CHANNEL_ID = "reminders";
	/**
	 * Notifications are told apart by their tag, and this id is the same for all of them. Posting
	 * the same tag again therefore replaces its notification.
	 */
	private static final int NOTIFICATION_ID = 1;

	/**
	 * The alarm of a tag: only the tag (the data) tells two alarms apart.
	 */
	private static Intent alarmIntent(Context context, String tag) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		// PendingIntent matching compares the data but ignores the extras. The same tag therefore
		// always gives the same PendingIntent, so the alarm is replaced rather than added.
		intent.setData(Uri.fromParts("notification", tag, null));
		return intent;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Posts the notification with the given ticker (also its text), title and small icon after
	 * delaySeconds; an auto-cancel notification goes away when the player opens it.
	 */
	public static void scheduleNotification(String tickerText, String title, String tag, int iconResId,
			boolean autoCancel, int delaySeconds, String extra) {
		Context context = Application.getInstance().getApplicationContext();

		Intent intent = alarmIntent(context, tag);
		intent.putExtra(EXTRA_TICKER, tickerText);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_TAG, tag);
		intent.putExtra(EXTRA_ICON, iconResId);
		intent.putExtra(EXTRA_AUTO_CANCEL, autoCancel);
		intent.putExtra(EXTRA_NOTIFICATION, extra);
		// FLAG_UPDATE_CURRENT writes the new extras into a tag's existing pending intent, so the
		// alarm that fires always carries the latest texts.
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The delay is multiplied as a long: a delay above 2,147,483 seconds would overflow an int
		// once multiplied by 1000.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000L, operation);

		SharedPreferences preferences = getPreferences(context);
		// The set that getStringSet returns must not be modified, so a copy gets the new tag and
		// is written back. A tag that is already in the set stays only once.
		Set<String> tags = new HashSet<String>(preferences.getStringSet(P_TAGS, new HashSet<String>()));
		tags.add(tag);
		preferences.edit().putStringSet(P_TAGS, tags).commit();
	}

	/**
	 * Takes away the posted notifications and cancels the alarms not yet fired.
	 */
	public static void removeAllNotifications() {
		Context context = Application.getInstance().getApplicationContext();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// This removes every notification the app has posted, not only the tagged reminders.
		notificationManager.cancelAll();

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		SharedPreferences preferences = getPreferences(context);
		for (String tag : preferences.getStringSet(P_TAGS, new HashSet<String>())) {
			// With FLAG_NO_CREATE the call returns null when no pending intent for the tag exists,
			// so nothing is created only to be cancelled.
			PendingIntent operation = PendingIntent.getBroadcast(context, 0, alarmIntent(context, tag),
					PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
			if (operation != null) {
				alarmManager.cancel(operation);
				// Cancelling the PendingIntent itself removes it, so a later FLAG_NO_CREATE lookup
				// for this tag finds nothing.
				operation.cancel();
			}
		}
		// Tags leave the set only here. Tags whose alarms have already fired stay recorded until
		// this call.
		preferences.edit().remove(P_TAGS).commit();
	}

	/**
	 * The alarm fired: posts its notification, which opens the game.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent launch = new Intent(context, MainGroup.class);
		// The receiver is not an activity, so the launch needs a new task. SINGLE_TOP hands the
		// intent to a MainGroup that is already on top instead of starting a second one.
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		launch.putExtra(EXTRA_NOTIFICATION, intent.getStringExtra(EXTRA_NOTIFICATION));
		// Request code 0 and no data make every notification share one content intent.
		// FLAG_UPDATE_CURRENT gives it the extra of the alarm that fired last.
		PendingIntent content = PendingIntent.getActivity(context, 0, launch,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O on, a notification needs a channel. Creating the channel again on
			// each alarm is allowed, and a channel that already exists keeps its user settings.
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		String tickerText = intent.getStringExtra(EXTRA_TICKER);
		// A missing icon extra gives 0. A missing auto-cancel extra counts as true.
		builder.setSmallIcon(intent.getIntExtra(EXTRA_ICON, 0))
				.setTicker(tickerText)
				.setContentTitle(intent.getStringExtra(EXTRA_TITLE))
				.setContentText(tickerText)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(intent.getBooleanExtra(EXTRA_AUTO_CANCEL, true))
				.setContentIntent(content);

		notificationManager.notify(intent.getStringExtra(EXTRA_TAG), NOTIFICATION_ID, builder.build());
	}
}
