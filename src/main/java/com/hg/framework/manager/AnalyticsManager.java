/*
 * Stores, in one static field, the int callback handle that configure receives for the analytics
 * side.
 */
package com.hg.framework.manager;

/**
 * Static manager for analytics; it holds the native callback object set at startup.
 */
public class AnalyticsManager
{
	/**
	 * Native callback object, set by {@link #configure(int)}.
	 */
	private static int sCallbackObject = 0;

	/**
	 * Configures the given callback object used by this manager.
	 */
	public static void configure(int callbackObject)
	{
		sCallbackObject = callbackObject;
	}
}
