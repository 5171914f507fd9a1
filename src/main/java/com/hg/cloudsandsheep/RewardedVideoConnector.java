package com.hg.cloudsandsheep;

/**
 * Rewarded-video ad connector: prepares and shows the video, reports the available reward and
 * decides when the offer may be shown.
 */
public class RewardedVideoConnector {

	private MainGroup mMain;
	private Constants mConstants;

	public RewardedVideoConnector(MainGroup main) {
		mMain = main;
	}

	public void init() {
		throw new UnsupportedOperationException("gap");
	}

	public void dispose() {
		throw new UnsupportedOperationException("gap");
	}

	public void setConstants(Constants constants) {
		mConstants = constants;
	}

	public void prepareAds() {
		throw new UnsupportedOperationException("gap");
	}

	public void showNow() {
		throw new UnsupportedOperationException("gap");
	}

	public int getAvailableReward() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean shouldShowBrandNow() {
		throw new UnsupportedOperationException("gap");
	}

	public void signalBrandShowing() {
		throw new UnsupportedOperationException("gap");
	}
}
