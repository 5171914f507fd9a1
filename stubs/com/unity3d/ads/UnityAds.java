/* Stand-in for Unity Ads' UnityAds entry point: the real library is not served here. Members the game calls only. */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;

/**
 * The Unity Ads entry point. This stand-in initialises, loads and shows at once and reports each
 * outcome through the listeners on the main looper, as the SDK does. Members the game calls only.
 */
public final class UnityAds {

	/** Why initialisation failed. */
	public enum UnityAdsInitializationError {
		INTERNAL_ERROR,
		INVALID_ARGUMENT,
		AD_BLOCKER_DETECTED
	}

	/** Why an ad failed to load. */
	public enum UnityAdsLoadError {
		INITIALIZE_FAILED,
		INTERNAL_ERROR,
		INVALID_ARGUMENT,
		NO_FILL,
		TIMEOUT
	}

	/** Why an ad failed to show. */
	public enum UnityAdsShowError {
		NOT_INITIALIZED,
		NOT_READY,
		VIDEO_PLAYER_ERROR,
		INVALID_ARGUMENT,
		NO_CONNECTION,
		ALREADY_SHOWING,
		INTERNAL_ERROR,
		TIMEOUT
	}

	/** How a shown ad ended. */
	public enum UnityAdsShowCompletionState {
		SKIPPED,
		COMPLETED
	}

	/** The version of the SDK whose API this stand-in follows. */
	private static final String VERSION = "4.12.0";

	private static boolean sInitialized;
	private static final HashSet<String> sLoadedPlacements = new HashSet<String>();

	private UnityAds() {
	}

	private static void post(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}

	public static void initialize(Context context, String gameId, boolean testMode, final IUnityAdsInitializationListener initializationListener) {
		// Ignores the game ID and test mode and never fails, unlike the SDK, which reports
		// onInitializationFailed for an invalid game ID.
		sInitialized = true;
		post(new Runnable() {
			@Override
			public void run() {
				initializationListener.onInitializationComplete();
			}
		});
	}

	/** Every placement has an ad to load once the SDK is initialised. */
	public static void load(final String placementId, final IUnityAdsLoadListener listener) {
		final boolean loaded = sInitialized;
		if (loaded) {
			sLoadedPlacements.add(placementId);
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (loaded) {
					listener.onUnityAdsAdLoaded(placementId);
				} else {
					listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Unity Ads is not initialized");
				}
			}
		});
	}

	/** A loaded ad shows at once and plays to its end; it must be loaded again for the next show. */
	public static void show(Activity activity, final String placementId, final IUnityAdsShowListener showListener) {
		final boolean initialized = sInitialized;
		final boolean loaded = sLoadedPlacements.remove(placementId);
		post(new Runnable() {
			@Override
			public void run() {
				if (!initialized) {
					showListener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_INITIALIZED, "Unity Ads is not initialized");
				} else if (!loaded) {
					showListener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement " + placementId + " is not loaded");
				} else {
					// Nothing appears on screen and the ad is never skipped or clicked, unlike the
					// SDK, which plays a full-screen ad the player may skip.
					showListener.onUnityAdsShowStart(placementId);
					showListener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
				}
			}
		});
	}

	public static String getVersion() {
		return VERSION;
	}

	/** Debug mode is never switched on: the game does not set it. */
	public static boolean getDebugMode() {
		return false;
	}
}
