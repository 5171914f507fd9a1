/*
 * Gathers static helpers that other framework code calls without holding a reference. Every
 * Context or window access goes through getActivity(), which returns the engine's
 * Application.instance, so each such helper depends on that field being set. Module settings
 * arrive as string maps and are parsed with a fallback default on a missing or malformed value. UI
 * work, meaning the dialogs and the insets listener, is posted with runOnUiThread. Answers return
 * to the game through NativeMessageHandler.fireNativeCallback with the callback object and method
 * numbers the caller passed in. GDPR consent persists as an int in private SharedPreferences,
 * while the dialog wording flags and the last safe area live in static fields.
 */
package com.hg.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2dx.Application;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static Java side of the framework: access to the host activity, logging, parsing of module
 * property maps, device information, GDPR consent, sharing and the screen's safe area.
 */
public class FrameworkWrapper
{
	/**
	 * All four log methods use this one tag, so a single logcat filter shows every framework
	 * message.
	 */
	private static final String LOG_TAG = "HG-Framework";

	/**
	 * The framework's own settings share the preferences file of the dialog backends.
	 */
	private static final String PREFERENCES_NAME = "frameworkData";
	/**
	 * Key of the int consent value; it is read with GDPR_CONSENT_UNKNOWN as the default, so a
	 * fresh install reads 0.
	 */
	private static final String PREFERENCES_KEY_GDPR_CONSENT = "framework.gdpr.consent";

	/**
	 * Stored GDPR consent: never asked, declined (asked again next time), ads without tracking,
	 * personalised ads. The game asks again while the consent is 1 or lower.
	 */
	private static final int GDPR_CONSENT_UNKNOWN = 0;
	private static final int GDPR_CONSENT_DECLINED = 1;
	private static final int GDPR_CONSENT_NON_PERSONALIZED = 2;
	private static final int GDPR_CONSENT_PERSONALIZED = 3;

	/**
	 * What the consent dialog has to mention, as the game reports it.
	 */
	private static boolean sAdsRequired = false;
	private static boolean sHasRewarded = false;

	/**
	 * The safe area last reported to the safe-area callback, in pixels (left, right, top,
	 * bottom).
	 */
	private static int[] sSafeArea = new int[4];

	/**
	 * Sides of the screen's safe area; the ordinal is the index passed to
	 * {@link FrameworkWrapper#getSafeAreaInset(int)}.
	 */
	public static enum SafeAreaInset
	{
		/**
		 * The declaration order is the array index used by getSafeArea and getSafeAreaInset, so
		 * reordering the constants changes which side each index means.
		 */
		LEFT,
		RIGHT,
		TOP,
		BOTTOM
	}

	// ---------------------------------------------------------------------------------------------
	// Activity and device
	// ---------------------------------------------------------------------------------------------

	/**
	 * The running activity: the engine's host activity, which the game's activity extends.
	 */
	public static Activity getActivity()
	{
		// Every helper below that needs a Context, resources or the window goes through this
		// static engine field.
		return Application.instance;
	}

	public static DisplayMetrics getDisplayMetrics()
	{
		return getActivity().getResources().getDisplayMetrics();
	}

	public static int getSDKVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	public static boolean isRunningOnMainThread()
	{
		// Each thread has at most one Looper, and only the main thread's equals getMainLooper(); a
		// thread without a Looper gets null, which compares false.
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static String getPackageName()
	{
		return getActivity().getPackageName();
	}

	/**
	 * The language of the current locale as a two-letter code, e.g. "en".
	 */
	public static String getCurrentLocale()
	{
		// The language part only, without the country, so the en_GB and en_US locales both give
		// "en".
		return Locale.getDefault().getLanguage();
	}

	public static String getThreadInfo()
	{
		Thread thread = Thread.currentThread();
		// The id follows the name in parentheses, which tells apart threads that share a name.
		return thread.getName() + " (" + thread.getId() + ")";
	}

	// ---------------------------------------------------------------------------------------------
	// Logging
	// ---------------------------------------------------------------------------------------------

	public static void logDebug(String message)
	{
		Log.d(LOG_TAG, message);
	}

	public static void logInfo(String message)
	{
		Log.i(LOG_TAG, message);
	}

	public static void logWarning(String message)
	{
		Log.w(LOG_TAG, message);
	}

	public static void logError(String message)
	{
		Log.e(LOG_TAG, message);
	}

	// ---------------------------------------------------------------------------------------------
	// Module properties
	// ---------------------------------------------------------------------------------------------

	/**
	 * Returns the value stored under key, or defaultValue when the map is null or lacks the key.
	 */
	public static String getStringProperty(String key, HashMap<String, String> properties, String defaultValue)
	{
		// containsKey is checked rather than a null result of get, so a key stored with a null
		// value returns null instead of the default.
		if (properties == null || !properties.containsKey(key))
		{
			return defaultValue;
		}
		return properties.get(key);
	}

	/**
	 * "true" and "1" (any case) are true, any other value is false; a missing key gives
	 * defaultValue.
	 */
	public static boolean getBooleanProperty(String key, HashMap<String, String> properties, boolean defaultValue)
	{
		// Passing null as the default lets one null check cover both a missing map and a missing
		// key.
		String value = getStringProperty(key, properties, null);
		if (value == null)
		{
			return defaultValue;
		}
		// Surrounding spaces are ignored: " TRUE " gives true, while "yes" or "2" give false
		// rather than the default.
		value = value.trim();
		return value.equalsIgnoreCase("true") || value.equals("1");
	}

	/**
	 * A missing key or a value that is not a number gives defaultValue.
	 */
	public static int getIntegerProperty(String key, HashMap<String, String> properties, int defaultValue)
	{
		String value = getStringProperty(key, properties, null);
		if (value == null)
		{
			return defaultValue;
		}
		try
		{
			// The value is trimmed first because parseInt rejects spaces: "12 " gives 12, while
			// "1.5" or a value outside the int range throws and falls back to the default.
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public static long getLongProperty(String key, HashMap<String, String> properties, long defaultValue)
	{
		String value = getStringProperty(key, properties, null);
		if (value == null)
		{
			return defaultValue;
		}
		try
		{
			// Parsed the same way as integers, so "3000000000" gives a value here although it
			// would fall back to the default in getIntegerProperty.
			return Long.parseLong(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public static float getFloatProperty(String key, HashMap<String, String> properties, float defaultValue)
	{
		String value = getStringProperty(key, properties, null);
		if (value == null)
		{
			return defaultValue;
		}
		try
		{
			// parseFloat also accepts forms such as "1e3", "NaN" or a trailing f or d, which all
			// parse rather than fall back.
			return Float.parseFloat(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Safe area
	// ---------------------------------------------------------------------------------------------

	/**
	 * Returns the inset of the given side, indexed by {@link SafeAreaInset} ordinal.
	 */
	public static float getSafeAreaInset(int side)
	{
		// The scenes place their nodes in points, so the display cutout's pixels are scaled down
		// by the engine's content scale factor.
		WindowInsets insets = getActivity().getWindow().getDecorView().getRootWindowInsets();
		// The current insets are read on every call, not the cached sSafeArea. Worked example: a
		// 96 px top cutout with a scale factor of 2 gives 48 points. A side above 3 throws
		// ArrayIndexOutOfBoundsException.
		return getSafeArea(insets)[side] / CCMacros.CC_CONTENT_SCALE_FACTOR();
	}

	/**
	 * The display cutout's safe insets in pixels, indexed by {@link SafeAreaInset} ordinal; all
	 * 0 on a screen without a cutout or before the window is attached (null insets).
	 */
	private static int[] getSafeArea(WindowInsets insets)
	{
		// A fresh array is built on every call, so the listener can compare it by content with
		// sSafeArea and store it without sharing.
		int[] safeArea = new int[4];
		DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
		if (cutout != null)
		{
			safeArea[SafeAreaInset.LEFT.ordinal()] = cutout.getSafeInsetLeft();
			safeArea[SafeAreaInset.RIGHT.ordinal()] = cutout.getSafeInsetRight();
			safeArea[SafeAreaInset.TOP.ordinal()] = cutout.getSafeInsetTop();
			safeArea[SafeAreaInset.BOTTOM.ordinal()] = cutout.getSafeInsetBottom();
		}
		return safeArea;
	}

	/**
	 * Starts reporting safe-area changes; each change is answered with
	 * {@link FrameworkWrapperPlatform#fireOnSafeAreaChanged()}.
	 */
	public static void addSafeAreaChangeListener(final int callbackObject, final int callbackMethod)
	{
		// The decor view is fetched on the calling thread and captured; the listener itself is
		// installed on the UI thread, where views have to be changed.
		final View decorView = getActivity().getWindow().getDecorView();
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Seeding sSafeArea with the current insets means the first layout pass after
				// registering does not report an unchanged area as a change.
				sSafeArea = getSafeArea(decorView.getRootWindowInsets());
				// A view holds only one such listener, so a second call replaces the first, and
				// only the latest callback numbers are reported.
				decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener()
				{
					@Override
					public WindowInsets onApplyWindowInsets(View view, WindowInsets insets)
					{
						// Insets are applied on every layout pass; only a changed cutout is
						// reported.
						int[] safeArea = getSafeArea(insets);
						if (!Arrays.equals(safeArea, sSafeArea))
						{
							sSafeArea = safeArea;
							NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, null);
						}
						// Passing the insets on to the view's own handler keeps the default inset
						// handling, which setting a listener would otherwise replace.
						return view.onApplyWindowInsets(insets);
					}
				});
			}
		});
	}

	public static void removeSafeAreaChangeListener(int callbackObject, int callbackMethod)
	{
		final View decorView = getActivity().getWindow().getDecorView();
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Clearing the decor view's only insets listener ends all safe-area reports, while
				// sSafeArea keeps its last value.
				decorView.setOnApplyWindowInsetsListener(null);
			}
		});
	}

	// ---------------------------------------------------------------------------------------------
	// GDPR and ads consent
	// ---------------------------------------------------------------------------------------------

	/**
	 * Shows the GDPR dialog; the answer comes back through
	 * {@link FrameworkWrapperPlatform#fireGDPRCallback(boolean)}.
	 */
	public static void displayGDPRDialog(final int callbackObject, final int callbackMethod, boolean accepted, final boolean ccpaCompliance)
	{
		// Consent that was already given needs no dialog and is confirmed at once.
		if (accepted)
		{
			// This is fired on the calling thread, whereas the dialog answers arrive later on the
			// UI thread from the button listeners.
			fireGDPRResult(callbackObject, callbackMethod, true);
			return;
		}

		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Privacy");
				builder.setMessage("This game uses online services that process data about your device. Do you agree?");
				builder.setPositiveButton("Accept", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						fireGDPRResult(callbackObject, callbackMethod, true);
					}
				});
				// Under the CCPA the refusal is an opt-out of selling the data.
				builder.setNegativeButton(ccpaCompliance ? "Do not sell my data" : "Decline", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						fireGDPRResult(callbackObject, callbackMethod, false);
					}
				});
				// Without an answer the dialog stays until a button is pressed.
				builder.setCancelable(false);
				builder.show();
			}
		});
	}

	private static void fireGDPRResult(int callbackObject, int callbackMethod, boolean accepted)
	{
		// The answer travels as the string "1" or "0", which NativeMessageHandler turns back into
		// a boolean for the GDPR callback.
		NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, null, new String[]
		{
			accepted ? "1" : "0"
		});
	}

	/**
	 * Asks for the ads consent with three answers: personalised ads, ads without tracking, or
	 * not now; the answer is stored with {@link #setGDPRConsent(int)}.
	 */
	public static void displayTripletGDPRDialog()
	{
		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The flags are read when this runnable runs, so the setters must be called
				// beforehand. With ads and rewarded videos the text continues "It shows ads, and
				// videos that give rewards. May they be chosen for you?". Without ads only the
				// first sentence remains, whatever sHasRewarded is.
				StringBuilder message = new StringBuilder();
				message.append("This game uses online services that process data about your device.");
				if (sAdsRequired)
				{
					message.append(" It shows ads");
					message.append(sHasRewarded ? ", and videos that give rewards." : ".");
					message.append(" May they be chosen for you?");
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Privacy");
				builder.setMessage(message.toString());
				builder.setPositiveButton("Personalised", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						setGDPRConsent(GDPR_CONSENT_PERSONALIZED);
					}
				});
				builder.setNeutralButton("Without tracking", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						setGDPRConsent(GDPR_CONSENT_NON_PERSONALIZED);
					}
				});
				builder.setNegativeButton("Not now", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Stores 1, not 0, so a refusal is recorded as an answer and is told apart
						// from never asked.
						setGDPRConsent(GDPR_CONSENT_DECLINED);
					}
				});
				// Back or an outside tap cannot close the dialog, so it ends only by storing one
				// of the three values.
				builder.setCancelable(false);
				builder.show();
			}
		});
	}

	public static void setGDPRConsent(int consent)
	{
		// commit writes before returning, so getGDPRConsent right afterwards sees the value. Any
		// int is stored as given, without a check against the four constants.
		getPreferences().edit().putInt(PREFERENCES_KEY_GDPR_CONSENT, consent).commit();
	}

	public static int getGDPRConsent()
	{
		// Returns 0 until a consent has been stored.
		return getPreferences().getInt(PREFERENCES_KEY_GDPR_CONSENT, GDPR_CONSENT_UNKNOWN);
	}

	private static SharedPreferences getPreferences()
	{
		// MODE_PRIVATE keeps the file to this app, and the same name yields the same
		// SharedPreferences object within the process.
		return getActivity().getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
	}

	/**
	 * Whether the game shows ads; the consent dialog mentions them only then.
	 */
	public static void setAdsRequired(boolean required)
	{
		sAdsRequired = required;
	}

	/**
	 * Whether the game offers rewarded videos; the consent dialog mentions them only then.
	 */
	public static void setHasRewarded(boolean hasRewarded)
	{
		sHasRewarded = hasRewarded;
	}

	// ---------------------------------------------------------------------------------------------
	// Links and sharing
	// ---------------------------------------------------------------------------------------------

	/**
	 * Opens the URL in the browser or whichever app handles it.
	 */
	public static void openURL(String url)
	{
		// Uri.parse does not validate the string, so a malformed URL still builds an intent and
		// fails only when no activity matches it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try
		{
			getActivity().startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// The error is logged and not rethrown, so the caller cannot tell whether anything
			// opened.
			logError("No app can open " + url);
		}
	}

	/**
	 * Opens the URL where the game can be rated; without one, the store page of this app.
	 */
	public static void openRateMe(String url)
	{
		if (url == null)
		{
			// The market: scheme with this app's package name as id; without an app for that
			// scheme, openURL only logs the error.
			url = "market://details?id=" + getPackageName();
		}
		openURL(url);
	}

	/**
	 * Shares an image file through the system's share sheet. The position (x, y) places a share
	 * popover on other platforms and is not needed here; subject and text may be null.
	 */
	public static void share(int x, int y, String subject, String text, String filePath)
	{
		Activity activity = getActivity();
		String uri;
		try
		{
			// Other apps can read a file of this app only through the media store.
			uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), filePath, new File(filePath).getName(), null);
		}
		catch (FileNotFoundException e)
		{
			// A missing file and a failed insert both end as null and are handled together below.
			uri = null;
		}
		if (uri == null)
		{
			logError("Cannot share " + filePath);
			return;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		// insertImage returns the new media store entry as a content URI string, which is parsed
		// back into a Uri for the stream extra.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
		if (subject != null)
		{
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (text != null)
		{
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		// A null chooser title leaves the system's default title.
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
