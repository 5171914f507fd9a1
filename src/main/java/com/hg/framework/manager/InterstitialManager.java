/*
 * Static front for interstitial backends: create builds a backend by reflection and stores it
 * under a key. init, requestInterstitial, showInterstitial and dispose look the key up and post
 * the call to the UI thread, doing nothing for unknown keys, while isInterstitialReady asks the
 * backend on the caller's thread. Backends, such as subclasses of AbstractInterstitialBackend,
 * report through the static fire methods, which hand each event and its key to every registered
 * listener. A usual order is create, init, requestInterstitial, wait for a received event, then
 * showInterstitial and wait for the dismissed event.
 */
package com.hg.framework.manager;

import android.app.Activity;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.listener.IInterstitialBackendListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static registry that maps a key to an {@link InterstitialBackend} built by reflection. Calls run
 * on the UI thread, readiness queries synchronously; the backends' events go to the registered
 * {@link IInterstitialBackendListener}s.
 */
public class InterstitialManager
{
	/**
	 * Outcome of starting an interstitial request.
	 */
	public static enum InterstitialRequestStatus
	{
		/**
		 * Returned by doRequestInterstitial; for anything but INTERSTITIAL_REQUESTED,
		 * AbstractInterstitialBackend fires the failure event itself.
		 */
		INTERSTITIAL_FAILED,
		INTERSTITIAL_REQUESTED
	}

	/**
	 * Reason why an interstitial could not be loaded or shown.
	 */
	public static enum InterstitialErrors
	{
		/**
		 * AbstractInterstitialBackend reports INTERSTITIAL_ERROR_UNKNOWN when an initialized
		 * backend refuses a request, and INTERSTITIAL_ERROR_INITIALIZE_FAILED when the backend is
		 * not yet initialized.
		 */
		INTERSTITIAL_ERROR_UNKNOWN,
		INTERSTITIAL_ERROR_INVALID_REQUEST,
		INTERSTITIAL_ERROR_AD_BLOCKER_DETECTED,
		INTERSTITIAL_ERROR_NETWORK,
		INTERSTITIAL_ERROR_INITIALIZE_FAILED,
		INTERSTITIAL_ERROR_ALREADY_SHOWING,
		INTERSTITIAL_ERROR_NO_FILL
	}

	/**
	 * Listeners told about the events of every backend.
	 */
	private static ArrayList<IInterstitialBackendListener> sBackendListeners = new ArrayList<IInterstitialBackendListener>();

	/**
	 * Native callback object, set by {@link #configure(int)}.
	 */
	private static int sCallbackObject = 0;

	/**
	 * The backends by key.
	 */
	private static HashMap<String, InterstitialBackend> sBackends = new HashMap<String, InterstitialBackend>();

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
		InterstitialBackend backend = createBackend(key, classname, map);
		// On failure nothing is stored, so an earlier backend under the same key remains.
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
	private static InterstitialBackend createBackend(String key, String classname, HashMap<String, String> parameters)
	{
		InterstitialBackend backend = null;
		try
		{
			// The constructor must be public and take exactly (String, HashMap), the form
			// AbstractInterstitialBackend provides; the key becomes the backend's module
			// identifier.
			Constructor<?> c = Class.forName(classname).getConstructor(String.class, HashMap.class);
			// Constructor exceptions arrive as InvocationTargetException and, like the other
			// failures, are only printed and yield null.
			backend = (InterstitialBackend)c.newInstance(key, parameters);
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
		// Removal is immediate, so later calls with this key are ignored even before the posted
		// dispose runs.
		final InterstitialBackend backend = sBackends.remove(key);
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
		final InterstitialBackend backend = sBackends.get(key);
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

	public static void requestInterstitial(String key)
	{
		final InterstitialBackend backend = sBackends.get(key);
		if (backend != null)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// For AbstractInterstitialBackend subclasses, a request that cannot start
					// fires onFailedToReceiveInterstitial on the UI thread from within this call.
					backend.requestInterstitial();
				}
			});
		}
	}

	public static void showInterstitial(String key)
	{
		final InterstitialBackend backend = sBackends.get(key);
		if (backend != null)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// For AbstractInterstitialBackend, having nothing ready means an immediate
					// dismissed event instead of a show.
					backend.showInterstitial();
				}
			});
		}
	}

	/**
	 * Tells whether the backend stored under key has an interstitial ready; false for an unknown
	 * key.
	 */
	public static boolean isInterstitialReady(String key)
	{
		// Synchronous, on the caller's thread; for AbstractInterstitialBackend the answer is true
		// only when the backend is initialized and holds an interstitial.
		InterstitialBackend backend = sBackends.get(key);
		if (backend != null)
		{
			return backend.isInterstitialReady();
		}
		return false;
	}

	// ---------------------------------------------------------------------------------------------
	// Listeners and events
	// ---------------------------------------------------------------------------------------------

	public static ArrayList<IInterstitialBackendListener> getBackendListeners()
	{
		// Returns the live list, not a copy; listeners added through it skip the duplicate check
		// of registerBackendListener.
		return sBackendListeners;
	}

	public static void registerBackendListener(IInterstitialBackendListener listener)
	{
		// contains uses equals, so a listener equal to one already registered is not added a
		// second time.
		if (!sBackendListeners.contains(listener))
		{
			sBackendListeners.add(listener);
		}
	}

	public static void unregisterBackendListener(IInterstitialBackendListener listener)
	{
		sBackendListeners.remove(listener);
	}

	/**
	 * The fire methods tell every listener registered when they are called, on the calling
	 * thread; a listener may unregister itself meanwhile.
	 */
	public static void fireOnFailedToReceiveInterstitial(String key, InterstitialErrors error)
	{
		// Iterating a copy lets a listener unregister itself or add others during the call; the
		// change applies from the next event.
		for (IInterstitialBackendListener listener : new ArrayList<IInterstitialBackendListener>(sBackendListeners))
		{
			listener.onFailedToReceiveInterstitial(key, error);
		}
	}

	public static void fireOnInterstitialDismissed(String key)
	{
		// Also fired by AbstractInterstitialBackend.showInterstitial when nothing could be shown,
		// so listeners may see a dismissal with no present event before it.
		for (IInterstitialBackendListener listener : new ArrayList<IInterstitialBackendListener>(sBackendListeners))
		{
			listener.onInterstitialDismissed(key);
		}
	}

	public static void fireOnInterstitialReceived(String key)
	{
		for (IInterstitialBackendListener listener : new ArrayList<IInterstitialBackendListener>(sBackendListeners))
		{
			listener.onInterstitialReceived(key);
		}
	}

	public static void fireOnPresentInterstitial(String key)
	{
		for (IInterstitialBackendListener listener : new ArrayList<IInterstitialBackendListener>(sBackendListeners))
		{
			listener.onPresentInterstitial(key);
		}
	}

	public static void fireOnRewardedInterstitialFinished(String key, int rewardCount)
	{
		for (IInterstitialBackendListener listener : new ArrayList<IInterstitialBackendListener>(sBackendListeners))
		{
			listener.onRewardedInterstitialFinished(key, rewardCount);
		}
	}

	public static void fireOnRewardedInterstitialReceived(String key, int maxRewardsCount)
	{
		// In AbstractInterstitialBackend this value is a positive result of getInterstitialReward;
		// a result of 0 goes to fireOnInterstitialReceived instead.
		for (IInterstitialBackendListener listener : new ArrayList<IInterstitialBackendListener>(sBackendListeners))
		{
			listener.onRewardedInterstitialReceived(key, maxRewardsCount);
		}
	}

	private static void runOnUiThread(Runnable runnable)
	{
		Activity activity = FrameworkWrapper.getActivity();
		// Runs immediately when called on the UI thread and posts otherwise, so a call made on the
		// UI thread completes before this method returns.
		activity.runOnUiThread(runnable);
	}
}
