/* Stand-in for Unity Ads' IUnityAdsInitializationListener: the real library is not served here. Members the game calls only. */
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
	void onInitializationComplete();

	void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
