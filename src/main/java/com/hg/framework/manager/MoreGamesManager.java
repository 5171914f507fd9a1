/*
 * Static front for more-games backends: create builds one by reflection and files it under a key.
 * init, displayMoreGames and dispose look the key up and post the call to the UI thread, ignoring
 * unknown keys. The backend reports a press of play through fireOnPlayButtonClicked, which hands
 * the key to each registered IMoreGamesBackendListener. create must succeed before the other calls
 * do anything, since nothing is stored until then.
 */
package com.hg.framework.manager;

import android.app.Activity;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.listener.IMoreGamesBackendListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static registry that maps a key to a {@link MoreGamesBackend} built by reflection. Calls run on
 * the UI thread; the "play" press goes to the registered {@link IMoreGamesBackendListener}s.
 */
public class MoreGamesManager
{
	/**
	 * Listeners told about the events of every backend.
	 */
	private static ArrayList<IMoreGamesBackendListener> sBackendListeners = new ArrayList<IMoreGamesBackendListener>();

	/**
	 * Native callback object, set by {@link #configure(int)}.
	 */
	private static int sCallbackObject = 0;

	/**
	 * The backends by key.
	 */
	private static HashMap<String, MoreGamesBackend> sBackends = new HashMap<String, MoreGamesBackend>();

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
		MoreGamesBackend backend = createBackend(key, classname, map);
		// A failed creation leaves any earlier backend under the key in place.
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
	private static MoreGamesBackend createBackend(String key, String classname, HashMap<String, String> parameters)
	{
		MoreGamesBackend backend = null;
		try
		{
			// Requires a public constructor taking exactly (String, HashMap); a class lacking it
			// ends in NoSuchMethodException and a null result.
			Constructor<?> c = Class.forName(classname).getConstructor(String.class, HashMap.class);
			backend = (MoreGamesBackend)c.newInstance(key, parameters);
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
		// Taken out of the map at once, so a later displayMoreGames(key) is ignored even before
		// dispose has run.
		final MoreGamesBackend backend = sBackends.remove(key);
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
		final MoreGamesBackend backend = sBackends.get(key);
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

	public static void displayMoreGames(String key)
	{
		final MoreGamesBackend backend = sBackends.get(key);
		// For an unknown key nothing is shown and no listener is told.
		if (backend != null)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.displayMoreGames();
				}
			});
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Listeners and events
	// ---------------------------------------------------------------------------------------------

	public static ArrayList<IMoreGamesBackendListener> getBackendListeners()
	{
		// Returns the live list itself: adding through it skips the duplicate check, and any
		// change is seen by the next fire.
		return sBackendListeners;
	}

	public static void registerBackendListener(IMoreGamesBackendListener listener)
	{
		// contains uses equals, so the same listener registered twice still hears each press once.
		if (!sBackendListeners.contains(listener))
		{
			sBackendListeners.add(listener);
		}
	}

	public static void unregisterBackendListener(IMoreGamesBackendListener listener)
	{
		sBackendListeners.remove(listener);
	}

	/**
	 * The fire methods tell every listener registered when they are called, on the calling
	 * thread; a listener may unregister itself meanwhile.
	 */
	public static void fireOnPlayButtonClicked(String key)
	{
		// Iterating a copy lets a listener unregister itself while it is being told; the change
		// applies from the next press.
		for (IMoreGamesBackendListener listener : new ArrayList<IMoreGamesBackendListener>(sBackendListeners))
		{
			listener.onPlayButtonClicked(key);
		}
	}

	private static void runOnUiThread(Runnable runnable)
	{
		Activity activity = FrameworkWrapper.getActivity();
		// Runs at once when already on the UI thread and posts otherwise, so a call made from the
		// UI thread finishes before returning.
		activity.runOnUiThread(runnable);
	}
}
