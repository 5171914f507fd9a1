/*
 * Declares interstitial events keyed by the module's identifier: the load result, showing,
 * dismissal and leaving the app, plus two rewarded-video events with counts.
 */
package com.hg.framework.listener;

import com.hg.framework.manager.InterstitialManager;

/**
 * Receives interstitial events from the {@link InterstitialManager}; each gets the interstitial
 * module's key.
 */
public interface IInterstitialBackendListener
{
	/**
	 * The error is InterstitialManager's own InterstitialErrors enum, not the AdError used for
	 * banners.
	 */
	void onFailedToReceiveInterstitial(String identifier, InterstitialManager.InterstitialErrors error);

	void onInterstitialDismissed(String identifier);

	void onInterstitialReceived(String identifier);

	void onLeaveApplication(String identifier);

	void onPresentInterstitial(String identifier);

	void onRewardedInterstitialFinished(String identifier, int rewardCount);

	void onRewardedInterstitialReceived(String identifier, int maxRewardsCount);
}
