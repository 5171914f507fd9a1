/*
 * Two fields track the video. mRequestRunning is set when a load is requested and cleared by the
 * received or failed callback. mAvailableReward holds the announced reward and is cleared when the
 * video is shown. Together they keep prepareAds at one load at a time. The daily cap is a counter
 * stored with the day it belongs to, so it falls back to zero by itself when the day changes.
 * Callbacks only arrive after init has registered this listener.
 */
package com.hg.cloudsandsheep;

import android.content.Context;
import android.content.SharedPreferences;

import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.framework.listener.IInterstitialBackendListener;
import com.hg.framework.manager.InterstitialManager;

import java.util.Calendar;

/**
 * Rewarded-video ad connector: prepares and shows the video, reports the available reward and
 * decides when the offer may be shown.
 * <p>
 * The videos come from the rewarded interstitial module "UnityAdsInterstitialsRewarded". A loaded
 * video announces its reward; a video watched to its end pays it: the stars are added to the
 * bought stars of the pasture being played, as the offerwall's are, and the HUD counts them in.
 * The offer (the brand) is shown at most MAX_SHOWINGS_PER_DAY times a day.
 */
public class RewardedVideoConnector implements IInterstitialBackendListener {

	private static final String MODULE = "UnityAdsInterstitialsRewarded";

	private static final int MAX_SHOWINGS_PER_DAY = 10;
	private static final String P_SHOWINGS_DAY = "RewardedVideoDay";
	private static final String P_SHOWINGS = "RewardedVideoShowings";

	private MainGroup mMain;
	private Constants mConstants;

	/** The reward of the loaded video, 0 while none is loaded. */
	private int mAvailableReward = 0;
	private boolean mRequestRunning = false;

	public RewardedVideoConnector(MainGroup main) {
		mMain = main;
	}

	/**
	 * Creates and starts the interstitial modules, and listens to their events.
	 */
	public void init() {
		InterstitialManager.registerBackendListener(this);
		mMain.initInterstitials();
	}

	public void dispose() {
		InterstitialManager.unregisterBackendListener(this);
	}

	public void setConstants(Constants constants) {
		mConstants = constants;
	}

	/**
	 * Loads a video, unless one is loaded or loading.
	 */
	public void prepareAds() {
		// Either a video is ready or one is being loaded, so another request is not sent.
		if (mAvailableReward > 0 || mRequestRunning) {
			return;
		}
		mRequestRunning = true;
		InterstitialManager.requestInterstitial(MODULE);
	}

	/**
	 * Shows the loaded video; its reward is paid when it has been watched to its end.
	 */
	public void showNow() {
		// Cleared before showing, so prepareAds may load the next video while this one is still
		// playing.
		mAvailableReward = 0;
		InterstitialManager.showInterstitial(MODULE);
	}

	public int getAvailableReward() {
		return mAvailableReward;
	}

	/**
	 * Whether the offer may be shown: not yet MAX_SHOWINGS_PER_DAY times today.
	 */
	public boolean shouldShowBrandNow() {
		// Uses the activity's own preferences, the same file payReward writes the stars to.
		return getShowingsToday(mMain.getPreferences(Context.MODE_PRIVATE)) < MAX_SHOWINGS_PER_DAY;
	}

	/**
	 * Counts a showing of the offer.
	 */
	public void signalBrandShowing() {
		SharedPreferences preferences = mMain.getPreferences(Context.MODE_PRIVATE);
		// On the first showing of a new day the stored count is read as 0, so 1 is written.
		int showings = getShowingsToday(preferences) + 1;
		SharedPreferences.Editor edit = preferences.edit();
		// The day is written with every showing, so the stored count always belongs to the stored
		// day.
		edit.putInt(P_SHOWINGS_DAY, getToday());
		edit.putInt(P_SHOWINGS, showings);
		edit.commit();
	}

	/** Today as year * 1000 + day of the year. */
	private static int getToday() {
		Calendar now = Calendar.getInstance();
		// Day 33 of year Y gives Y * 1000 + 33. Day numbers stay below 1000, so two different days
		// never share a value.
		return now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
	}

	private static int getShowingsToday(SharedPreferences preferences) {
		// The default of 0 matches no real day, so with nothing stored the count is 0.
		if (preferences.getInt(P_SHOWINGS_DAY, 0) != getToday()) {
			return 0;
		}
		return preferences.getInt(P_SHOWINGS, 0);
	}

	/**
	 * Adds the reward to the bought stars of the pasture being played, else of the profile last
	 * played, and lets an open pasture's HUD count them in.
	 */
	private void payReward(int reward) {
		int pid = mMain.getPastureId();
		if (pid != MainGroup.NO_PASTURE) {
			// Remembers the profile played last, so a reward that arrives outside a pasture goes
			// to that profile.
			mMain.mCurrencyProfile = pid;
		}
		String key = MainGroup.P_BOUGHT_HAPPYPOINTS_PREFIX + mMain.mCurrencyProfile;
		SharedPreferences preferences = mMain.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		// Adds to the stored total: 120 bought stars plus a reward of 50 stores 170.
		edit.putInt(key, preferences.getInt(key, 0) + reward);
		edit.commit();

		// The HUD is updated on the GL thread, after the stars are committed, so it reads the new
		// total.
		mMain.runOnGlThread(new Runnable() {
			@Override
			public void run() {
				PastureScene pasture = mMain.getPastureScene();
				if (pasture != null) {
					pasture.hud.updateBoughtHappyPoints();
				}
			}
		});
	}

	@Override
	public void onRewardedInterstitialReceived(String identifier, int maxRewardsCount) {
		if (MODULE.equals(identifier)) {
			mRequestRunning = false;
			// The received count is the reward that getAvailableReward reports until showNow
			// clears it.
			mAvailableReward = maxRewardsCount;
		}
	}

	@Override
	public void onRewardedInterstitialFinished(String identifier, int rewardCount) {
		// A video left before its end reports 0, and nothing is paid.
		if (MODULE.equals(identifier) && rewardCount > 0) {
			payReward(rewardCount);
		}
	}

	@Override
	public void onFailedToReceiveInterstitial(String identifier, InterstitialManager.InterstitialErrors error) {
		if (MODULE.equals(identifier)) {
			// Clearing the flag lets the next prepareAds try again.
			mRequestRunning = false;
		}
	}

	@Override
	public void onInterstitialReceived(String identifier) {
	}

	@Override
	public void onInterstitialDismissed(String identifier) {
	}

	@Override
	public void onLeaveApplication(String identifier) {
	}

	@Override
	public void onPresentInterstitial(String identifier) {
	}
}
