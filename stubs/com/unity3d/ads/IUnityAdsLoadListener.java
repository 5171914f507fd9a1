/* Stand-in for Unity Ads' IUnityAdsLoadListener: the real library is not served here. Members the game calls only. */
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
	void onUnityAdsAdLoaded(String placementId);

	void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
