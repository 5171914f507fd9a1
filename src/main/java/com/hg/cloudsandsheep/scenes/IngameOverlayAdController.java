/*
 * update adds each frame's time. Once the interval is reached and MainGroup allows an
 * interstitial, it either triggers the loaded one and starts over, or asks for one at once and
 * then every REQUEST_INTERVAL seconds until one is ready. The elapsed time starts from the value
 * MainGroup kept and is handed back to it through saveIntestitialTimer.
 */
package com.hg.cloudsandsheep.scenes;

import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.framework.manager.InterstitialManager;

/**
 * Timer of the in-game interstitial (overlay) ads of a pasture: once
 * Constants.durationBetweenInterstitials seconds of play have passed since the last one, an
 * interstitial is requested and shown over the pasture as soon as it has loaded. The time played
 * since the last one is kept across leaving the pasture and restarts (MainGroup's
 * InterstitialSavedTime); none is due before the player may skip the tutorial.
 */
public class IngameOverlayAdController {

	private static final String MODULE = "DefaultInterstitials";

	/** Seconds before an interstitial that has not loaded is requested again. */
	private static final float REQUEST_INTERVAL = 30f;

	private PastureScene mScene;

	/** Seconds played since the last interstitial. */
	private float mElapsedTime;
	/** Seconds until the next request while none has loaded. */
	private float mTimeToRequest = 0;

	public IngameOverlayAdController(PastureScene scene) {
		mScene = scene;
		mElapsedTime = scene.getMain().getSavedInterstitialTimer();
	}

	public void update(float delta) {
		mElapsedTime += delta;
		// The time keeps growing past the interval while an interstitial is held back, so the one
		// due is shown as soon as it is allowed.
		if (mElapsedTime < Constants.durationBetweenInterstitials) {
			return;
		}
		MainGroup main = mScene.getMain();
		// Nothing is requested while MainGroup does not allow an interstitial.
		if (!main.canShowInterstitial()) {
			return;
		}
		if (InterstitialManager.isInterstitialReady(MODULE)) {
			main.richAdTrigger();
			reset();
		} else {
			// The request timer starts at 0, so the first due update asks at once; after that one
			// request goes out every 30 seconds of play.
			mTimeToRequest -= delta;
			if (mTimeToRequest <= 0) {
				main.richAdPrepare(0);
				mTimeToRequest = REQUEST_INTERVAL;
			}
		}
	}

	/**
	 * Starts the time to the next interstitial anew.
	 */
	public void reset() {
		mElapsedTime = 0;
		// Zeroing the request timer lets the next due interval ask for an interstitial at once.
		mTimeToRequest = 0;
	}

	/**
	 * Stores the time played since the last interstitial.
	 */
	public void saveIntestitialTimer() {
		mScene.getMain().saveInterstitialTimer(mElapsedTime);
	}
}
