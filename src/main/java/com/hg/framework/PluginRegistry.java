package com.hg.framework;

/**
 * Static registry that fans the host activity's lifecycle events and activity results out to
 * framework plugins.
 */
public class PluginRegistry
{
	/**
	 * Registers a listener for the activity lifecycle events.
	 */
	public static void registerActivityLifecycleListener(IActivityLifecycleListener listener)
	{
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Removes a listener registered with {@link #registerActivityLifecycleListener}.
	 */
	public static void unregisterActivityLifecycleListener(IActivityLifecycleListener listener)
	{
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Registers a listener for activity results.
	 *
	 * @return the request code whose results go to this listener.
	 */
	public static int registerActivityResultListener(IActivityResultListener listener)
	{
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Removes the activity result listener registered under the given request code.
	 */
	public static void unregisterActivityResultListener(int requestCode)
	{
		throw new UnsupportedOperationException("gap");
	}
}
