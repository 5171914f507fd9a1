package com.hg.framework.manager;

import android.app.Activity;

import com.hg.framework.FrameworkWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Static registry that maps a key to an {@link AnalyticsBackend} built by reflection; init and
 * dispose run on the UI thread.
 */
public class AnalyticsManager
{
	/**
	 * Native callback object, set by {@link #configure(int)}.
	 */
	private static int sCallbackObject = 0;

	/**
	 * The backends by key.
	 */
	private static HashMap<String, AnalyticsBackend> sBackends = new HashMap<String, AnalyticsBackend>();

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
		AnalyticsBackend backend = createBackend(key, classname, map);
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
	private static AnalyticsBackend createBackend(String key, String classname, HashMap<String, String> parameters)
	{
		AnalyticsBackend backend = null;
		try
		{
			Constructor<?> c = Class.forName(classname).getConstructor(String.class, HashMap.class);
			backend = (AnalyticsBackend)c.newInstance(key, parameters);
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
		final AnalyticsBackend backend = sBackends.remove(key);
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
		final AnalyticsBackend backend = sBackends.get(key);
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

	private static void runOnUiThread(Runnable runnable)
	{
		Activity activity = FrameworkWrapper.getActivity();
		activity.runOnUiThread(runnable);
	}
}
