/*
 * Keeps two static tables: a duplicate-free list of lifecycle listeners and a map from request
 * code to result listener. Each lifecycle fire method loops over a fresh copy of the list and
 * calls the matching method on every entry. fireOnActivityResult calls only the listener that owns
 * the code. Request codes come from a counter that counts up by one per registration, so codes
 * freed by unregistering are not handed out again.
 */
package com.hg.framework;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static registry that fans the host activity's lifecycle events and activity results out to
 * framework plugins. The host activity reports them through the fire methods; each listener is
 * called on the UI thread, in the order of registration.
 */
public class PluginRegistry
{
	/**
	 * Request codes are handed out upwards from here, away from the small codes an app picks for
	 * itself.
	 */
	private static final int FIRST_REQUEST_CODE = 0x4850;

	/**
	 * An ArrayList keeps registration order, which the fire methods follow.
	 */
	private static ArrayList<IActivityLifecycleListener> sLifecycleListeners = new ArrayList<IActivityLifecycleListener>();

	/**
	 * Keyed by request code; one listener may appear under several codes.
	 */
	private static HashMap<Integer, IActivityResultListener> sResultListeners = new HashMap<Integer, IActivityResultListener>();

	/**
	 * Next code to hand out: the first registration gets 0x4850, the second 0x4851, and so on.
	 */
	private static int sNextRequestCode = FIRST_REQUEST_CODE;

	/**
	 * Registers a listener for the activity lifecycle events.
	 */
	public static void registerActivityLifecycleListener(IActivityLifecycleListener listener)
	{
		// contains uses equals, so registering the same listener again keeps its first position
		// and it is still called only once per event.
		if (!sLifecycleListeners.contains(listener))
		{
			sLifecycleListeners.add(listener);
		}
	}

	/**
	 * Removes a listener registered with {@link #registerActivityLifecycleListener}.
	 */
	public static void unregisterActivityLifecycleListener(IActivityLifecycleListener listener)
	{
		// Removing a listener that is not registered leaves the list unchanged.
		sLifecycleListeners.remove(listener);
	}

	/**
	 * Registers a listener for activity results. A listener registered twice gets two request
	 * codes.
	 *
	 * @return the request code whose results go to this listener.
	 */
	public static int registerActivityResultListener(IActivityResultListener listener)
	{
		// Post-increment returns the current value and moves the counter on for the next
		// registration.
		int requestCode = sNextRequestCode++;
		sResultListeners.put(requestCode, listener);
		return requestCode;
	}

	/**
	 * Removes the activity result listener registered under the given request code.
	 */
	public static void unregisterActivityResultListener(int requestCode)
	{
		// An unknown or already removed code changes nothing, and the listener's other codes stay
		// registered.
		sResultListeners.remove(requestCode);
	}

	// ---------------------------------------------------------------------------------------------
	// Events of the host activity
	// ---------------------------------------------------------------------------------------------

	/**
	 * The lifecycle listeners are told from a copy, so a listener may unregister itself meanwhile.
	 */
	private static ArrayList<IActivityLifecycleListener> lifecycleListeners()
	{
		return new ArrayList<IActivityLifecycleListener>(sLifecycleListeners);
	}

	public static void fireOnCreate()
	{
		// A new copy is taken for each event, so a listener registered during the loop is first
		// called on the next event.
		for (IActivityLifecycleListener listener : lifecycleListeners())
		{
			listener.onCreate();
		}
	}

	public static void fireOnStart()
	{
		for (IActivityLifecycleListener listener : lifecycleListeners())
		{
			listener.onStart();
		}
	}

	public static void fireOnRestart()
	{
		for (IActivityLifecycleListener listener : lifecycleListeners())
		{
			listener.onRestart();
		}
	}

	public static void fireOnResume()
	{
		for (IActivityLifecycleListener listener : lifecycleListeners())
		{
			listener.onResume();
		}
	}

	public static void fireOnPause()
	{
		for (IActivityLifecycleListener listener : lifecycleListeners())
		{
			listener.onPause();
		}
	}

	public static void fireOnStop()
	{
		for (IActivityLifecycleListener listener : lifecycleListeners())
		{
			listener.onStop();
		}
	}

	public static void fireOnDestroy()
	{
		for (IActivityLifecycleListener listener : lifecycleListeners())
		{
			listener.onDestroy();
		}
	}

	/**
	 * Hands a result to the listener that owns its request code; results for other codes are
	 * not the plugins' and are ignored.
	 */
	public static void fireOnActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The listener stays registered after a result, so every later result with the same code
		// reaches it until the code is unregistered.
		IActivityResultListener listener = sResultListeners.get(requestCode);
		if (listener != null)
		{
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
