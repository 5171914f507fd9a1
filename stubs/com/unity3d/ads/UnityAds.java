package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

/** Stand-in for Unity Ads' UnityAds entry point: the real library is not served here. Members the game calls only. */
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

	public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener initializationListener) {
		throw new UnsupportedOperationException("gap");
	}

	public static void load(String placementId, IUnityAdsLoadListener listener) {
		throw new UnsupportedOperationException("gap");
	}

	public static void show(Activity activity, String placementId, IUnityAdsShowListener showListener) {
		throw new UnsupportedOperationException("gap");
	}

	public static String getVersion() {
		throw new UnsupportedOperationException("gap");
	}

	public static boolean getDebugMode() {
		throw new UnsupportedOperationException("gap");
	}
}
