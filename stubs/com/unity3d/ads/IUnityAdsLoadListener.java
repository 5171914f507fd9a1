package com.unity3d.ads;

/** Stand-in for Unity Ads' IUnityAdsLoadListener: the real library is not served here. Members the game calls only. */
public interface IUnityAdsLoadListener {
	void onUnityAdsAdLoaded(String placementId);

	void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
