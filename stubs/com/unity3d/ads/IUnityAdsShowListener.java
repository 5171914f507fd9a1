package com.unity3d.ads;

/** Stand-in for Unity Ads' IUnityAdsShowListener: the real library is not served here. Members the game calls only. */
public interface IUnityAdsShowListener {
	void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message);

	void onUnityAdsShowStart(String placementId);

	void onUnityAdsShowClick(String placementId);

	void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state);
}
