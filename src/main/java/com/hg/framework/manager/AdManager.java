/*
 * Static front for banner ad backends: create builds a backend by reflection from a class name and
 * stores it under a key. Every later call looks that key up and forwards to the backend, doing
 * nothing for unknown keys. Commands are posted to the UI thread and return at once, while the
 * size getters call the backend on the caller's thread. Backends report back through the static
 * fire methods, which pass each event with its key to every registered listener.
 */
package com.hg.framework.manager;

import android.app.Activity;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.listener.IAdBackendListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static registry that maps a key to a banner {@link AdBackend} built by reflection. Calls run on
 * the UI thread, size queries synchronously; the backends' events go to the registered
 * {@link IAdBackendListener}s.
 */
public class AdManager
{
	/**
	 * Listeners told about the events of every ad backend.
	 */
	private static ArrayList<IAdBackendListener> sBackendListeners = new ArrayList<IAdBackendListener>();

	/**
	 * Native callback object, set by {@link #configure(int)}.
	 */
	private static int sCallbackObject = 0;

	/**
	 * The ad backends by key.
	 */
	private static HashMap<String, AdBackend> sBackends = new HashMap<String, AdBackend>();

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
		AdBackend backend = createBackend(key, classname, map);
		// On failure the map is left unchanged, so an earlier backend under the key stays in use.
		if (backend != null)
		{
			sBackends.put(key, backend);
			return true;
		}
		return false;
	}

	/**
	 * Builds a backend through its public (String, HashMap) constructor; null after any failure,
	 * whose reason is only printed.
	 */
	private static AdBackend createBackend(String key, String classname, HashMap<String, String> parameters)
	{
		AdBackend backend = null;
		try
		{
			// Needs a public constructor taking exactly (String, HashMap); the key is passed as
			// the first argument and the properties map as the second.
			Constructor<?> c = Class.forName(classname).getConstructor(String.class, HashMap.class);
			// Exceptions thrown by the constructor arrive wrapped in InvocationTargetException and
			// end in the same null result.
			backend = (AdBackend)c.newInstance(key, parameters);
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
		return backend;
	}

	/**
	 * Removes the backend stored under key and disposes it on the UI thread.
	 */
	public static void dispose(String key)
	{
		// Removed at once on the calling thread, so calls made right after dispose already treat
		// the key as unknown, even before the UI thread runs dispose.
		final AdBackend backend = sBackends.remove(key);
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
		// The backend is looked up and captured now, so a dispose(key) posted afterwards from the
		// same thread still lets this init run first.
		final AdBackend backend = sBackends.get(key);
		if (backend != null)
		{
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

	public static void requestAd(String key)
	{
		final AdBackend backend = sBackends.get(key);
		if (backend != null)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.requestAd();
				}
			});
		}
	}

	public static void setAdVisibility(String key, final boolean visible)
	{
		final AdBackend backend = sBackends.get(key);
		if (backend != null)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.setAdVisibility(visible);
				}
			});
		}
	}

	/**
	 * Returns the ad width in pixels; 0 for an unknown key.
	 */
	public static int getAdWidth(String key)
	{
		// Runs on the caller's thread, not the UI thread, and returns the backend's answer
		// directly.
		AdBackend backend = sBackends.get(key);
		if (backend != null)
		{
			return backend.getAdWidth();
		}
		return 0;
	}

	/**
	 * Returns the ad height in pixels; 0 for an unknown key.
	 */
	public static int getAdHeight(String key)
	{
		AdBackend backend = sBackends.get(key);
		if (backend != null)
		{
			return backend.getAdHeight();
		}
		return 0;
	}

	public static void startRemoveAdButtonAnimation(String key)
	{
		final AdBackend backend = sBackends.get(key);
		if (backend != null)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.startRemoveAdButtonAnimation();
				}
			});
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Listeners and events
	// ---------------------------------------------------------------------------------------------

	public static void registerBackendListener(IAdBackendListener listener)
	{
		// Duplicates are skipped, so each listener hears each event once.
		if (!sBackendListeners.contains(listener))
		{
			sBackendListeners.add(listener);
		}
	}

	public static void unregisterBackendListener(IAdBackendListener listener)
	{
		// Removing a listener that was never registered does nothing.
		sBackendListeners.remove(listener);
	}

	/**
	 * The fire methods tell every listener registered when they are called, on the calling
	 * thread; a listener may unregister itself meanwhile.
	 */
	public static void fireOnPresentAd(String key)
	{
		// Iterating a copy lets a listener register or unregister during the loop without a
		// ConcurrentModificationException; the change takes effect with the next event.
		for (IAdBackendListener listener : new ArrayList<IAdBackendListener>(sBackendListeners))
		{
			listener.onPresentAd(key);
		}
	}

	public static void fireOnRequestAdSuccess(String key)
	{
		for (IAdBackendListener listener : new ArrayList<IAdBackendListener>(sBackendListeners))
		{
			listener.onRequestAdSuccess(key);
		}
	}

	public static void fireOnRequestAdFailure(String key, AdError error)
	{
		for (IAdBackendListener listener : new ArrayList<IAdBackendListener>(sBackendListeners))
		{
			listener.onRequestAdFailure(key, error);
		}
	}

	public static void fireOnPressRemoveAdButton(String key)
	{
		for (IAdBackendListener listener : new ArrayList<IAdBackendListener>(sBackendListeners))
		{
			listener.onPressRemoveAdButton(key);
		}
	}

	private static void runOnUiThread(Runnable runnable)
	{
		Activity activity = FrameworkWrapper.getActivity();
		// Activity.runOnUiThread runs the runnable at once when already on the UI thread and posts
		// it otherwise, so commands posted from one background thread run in the order they were
		// made.
		activity.runOnUiThread(runnable);
	}
}
