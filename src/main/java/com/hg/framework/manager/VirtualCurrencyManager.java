/*
 * Builds offerwall backends by reflection and keeps them in a static map by key. Every later call
 * looks up its key and hands the work to that backend on the UI thread, and does nothing for an
 * unknown key. So create must run before init, requestOffers or requestCurrencyUpdate for a key.
 * dispose drops the key at once, while the backend's own dispose runs later on the UI thread.
 * Listeners are kept in a static list without duplicates.
 */
package com.hg.framework.manager;

import android.app.Activity;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.listener.IVirtualCurrencyBackendListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static registry that maps a key to a {@link VirtualCurrencyBackend} (offerwall) built by
 * reflection. Calls run on the UI thread. The game registers its
 * {@link IVirtualCurrencyBackendListener} here; this build's backend, the dummy, credits nothing.
 */
public class VirtualCurrencyManager
{
	/**
	 * The registered listeners.
	 */
	private static ArrayList<IVirtualCurrencyBackendListener> sBackendListeners = new ArrayList<IVirtualCurrencyBackendListener>();

	/**
	 * Native callback object, set by {@link #configure(int)}.
	 */
	private static int sCallbackObject = 0;

	/**
	 * The backends by key.
	 */
	private static HashMap<String, VirtualCurrencyBackend> sBackends = new HashMap<String, VirtualCurrencyBackend>();

	/**
	 * Configures the given callback object used by this manager.
	 */
	public static void configure(int callbackObject)
	{
		sCallbackObject = callbackObject;
	}

	/**
	 * Creates the backend of class classname with the properties map and stores it under key,
	 * replacing any backend stored there.
	 *
	 * @return true if the backend could be created.
	 */
	public static boolean create(String key, String classname, HashMap<String, String> map)
	{
		// A failed creation leaves any backend already stored under key in place, because put runs
		// only on success.
		VirtualCurrencyBackend backend = createBackend(key, classname, map);
		if (backend != null)
		{
			// A backend already stored under key is replaced here without its dispose being
			// called.
			sBackends.put(key, backend);
			return true;
		}
		return false;
	}

	/**
	 * Builds a backend through its public (String, HashMap) constructor; null after any failure,
	 * whose reason is only printed.
	 */
	private static VirtualCurrencyBackend createBackend(String key, String classname, HashMap<String, String> parameters)
	{
		VirtualCurrencyBackend backend = null;
		try
		{
			// getConstructor finds only a public constructor taking exactly (String, HashMap); any
			// other signature ends in NoSuchMethodException below.
			Constructor<?> c = Class.forName(classname).getConstructor(String.class, HashMap.class);
			// The cast throws ClassCastException for a class that does not implement
			// VirtualCurrencyBackend. That exception is not among those caught below, so it leaves
			// create.
			backend = (VirtualCurrencyBackend)c.newInstance(key, parameters);
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			// This exception wraps whatever the backend's own constructor threw.
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		// The result stays null after any of the caught exceptions.
		return backend;
	}

	/**
	 * Removes the backend stored under key and disposes it on the UI thread.
	 */
	public static void dispose(String key)
	{
		// The key is removed before the work is posted, so calls made right after this already
		// find nothing, even while dispose is still queued.
		final VirtualCurrencyBackend backend = sBackends.remove(key);
		if (backend != null)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.dispose();
				}
			});
		}
	}

	/**
	 * Initializes the backend stored under key on the UI thread; an unknown key is ignored.
	 */
	public static void init(String key)
	{
		final VirtualCurrencyBackend backend = sBackends.get(key);
		if (backend != null)
		{
			// Activity.runOnUiThread runs the task at once when called on the UI thread and posts
			// it otherwise, so this method can return before init has run.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.init();
				}
			});
		}
	}

	/**
	 * Forwards to the backend's requestOffers on the UI thread; an unknown key does nothing.
	 */
	public static void requestOffers(String key)
	{
		final VirtualCurrencyBackend backend = sBackends.get(key);
		if (backend != null)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.requestOffers();
				}
			});
		}
	}

	/**
	 * Asks the backend stored under key for the currency gained since the last update; the game
	 * passes the identifier it got with {@link IVirtualCurrencyBackendListener#onOfferwallClosed}.
	 */
	public static void requestCurrencyUpdate(String key)
	{
		// As in init, the backend is looked up on the calling thread before the work is posted.
		final VirtualCurrencyBackend backend = sBackends.get(key);
		if (backend != null)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.requestCurrencyUpdate();
				}
			});
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Listeners and events
	// ---------------------------------------------------------------------------------------------

	public static void registerBackendListener(IVirtualCurrencyBackendListener listener)
	{
		// contains compares with equals, so registering the same listener twice keeps a single
		// entry.
		if (!sBackendListeners.contains(listener))
		{
			sBackendListeners.add(listener);
		}
	}

	public static void unregisterBackendListener(IVirtualCurrencyBackendListener listener)
	{
		// Removes at most one entry; a listener that was never registered is ignored.
		sBackendListeners.remove(listener);
	}

	private static void runOnUiThread(Runnable runnable)
	{
		// getActivity must return a live Activity here; a null would throw NullPointerException on
		// the next line.
		Activity activity = FrameworkWrapper.getActivity();
		activity.runOnUiThread(runnable);
	}
}
