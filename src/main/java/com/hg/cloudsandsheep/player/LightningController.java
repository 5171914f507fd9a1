package com.hg.cloudsandsheep.player;

import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Keeps track of the sheep that are being struck by lightning, by sheep id.
 */
public class LightningController {

	private PastureScene mScene;

	public LightningController(PastureScene scene) {
		mScene = scene;
	}

	public void informSheepStrike(int sheepId) {
		throw new UnsupportedOperationException("gap");
	}

	public void informSheepStrikeEnd(int sheepId) {
		throw new UnsupportedOperationException("gap");
	}
}
