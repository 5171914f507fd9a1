package com.hg.cloudsandsheep.scenes;

/**
 * Timer of the in-game interstitial (overlay) ads of a pasture.
 */
public class IngameOverlayAdController {

	private PastureScene mScene;

	public IngameOverlayAdController(PastureScene scene) {
		mScene = scene;
	}

	public void update(float delta) {
		throw new UnsupportedOperationException("gap");
	}

	public void reset() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Stores the remaining time until the next interstitial.
	 */
	public void saveIntestitialTimer() {
		throw new UnsupportedOperationException("gap");
	}
}
