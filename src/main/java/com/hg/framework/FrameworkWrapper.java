package com.hg.framework;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.HashMap;

/**
 * Static Java side of the framework: access to the host activity, logging, parsing of module
 * property maps, device information, GDPR consent, sharing and the screen's safe area.
 */
public class FrameworkWrapper
{
	private static final String LOG_TAG = "HG-Framework";

	/**
	 * Sides of the screen's safe area; the ordinal is the index passed to
	 * {@link FrameworkWrapper#getSafeAreaInset(int)}.
	 */
	public static enum SafeAreaInset
	{
		LEFT,
		RIGHT,
		TOP,
		BOTTOM
	}

	// ---------------------------------------------------------------------------------------------
	// Activity and device
	// ---------------------------------------------------------------------------------------------

	public static Activity getActivity()
	{
		throw new UnsupportedOperationException("gap");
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
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static String getPackageName()
	{
		return getActivity().getPackageName();
	}

	public static String getCurrentLocale()
	{
		throw new UnsupportedOperationException("gap");
	}

	public static String getThreadInfo()
	{
		Thread thread = Thread.currentThread();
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
		String value = getStringProperty(key, properties, null);
		if (value == null)
		{
			return defaultValue;
		}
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
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Starts reporting safe-area changes; each change is answered with
	 * {@link FrameworkWrapperPlatform#fireOnSafeAreaChanged()}.
	 */
	public static void addSafeAreaChangeListener(int callbackObject, int callbackMethod)
	{
		throw new UnsupportedOperationException("gap");
	}

	public static void removeSafeAreaChangeListener(int callbackObject, int callbackMethod)
	{
		throw new UnsupportedOperationException("gap");
	}

	// ---------------------------------------------------------------------------------------------
	// GDPR and ads consent
	// ---------------------------------------------------------------------------------------------

	/**
	 * Shows the GDPR dialog; the answer comes back through
	 * {@link FrameworkWrapperPlatform#fireGDPRCallback(boolean)}.
	 */
	public static void displayGDPRDialog(int callbackObject, int callbackMethod, boolean accepted, boolean ccpaCompliance)
	{
		throw new UnsupportedOperationException("gap");
	}

	public static void displayTripletGDPRDialog()
	{
		throw new UnsupportedOperationException("gap");
	}

	public static void setGDPRConsent(int consent)
	{
		throw new UnsupportedOperationException("gap");
	}

	public static int getGDPRConsent()
	{
		throw new UnsupportedOperationException("gap");
	}

	public static void setAdsRequired(boolean required)
	{
		throw new UnsupportedOperationException("gap");
	}

	public static void setHasRewarded(boolean hasRewarded)
	{
		throw new UnsupportedOperationException("gap");
	}

	// ---------------------------------------------------------------------------------------------
	// Links and sharing
	// ---------------------------------------------------------------------------------------------

	public static void openURL(String url)
	{
		throw new UnsupportedOperationException("gap");
	}

	public static void openRateMe(String url)
	{
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Shares a file; the game calls it as share(-1, -1, null, null, path).
	 */
	public static void share(int x, int y, String subject, String text, String filePath)
	{
		throw new UnsupportedOperationException("gap");
	}
}
