/*
 * Counts, per flash id, how many sheep a flash has struck and how many are still under it. Each
 * informSheepStrike must later be matched by one informSheepStrikeEnd for the same id. When the
 * last sheep of a flash recovers, both counts are dropped, so a reused id starts a new chain at
 * zero.
 */
package com.hg.cloudsandsheep.player;

import android.util.SparseIntArray;

import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Keeps track of the sheep struck by each flash of lightning, by flash id. A flash passes from a
 * struck sheep on to the sheep near it; the number of sheep one flash has struck is the length of
 * its chain, which counts for the chain lightning challenge.
 */
public class LightningController {

	/** The challenge type of the chain lightning challenge. */
	private static final int CHALLENGE_CHAIN_LIGHTNING = 7;

	private PastureScene mScene;

	/** Sheep struck so far, by flash id, while the flash is still on some sheep. */
	private SparseIntArray mStruck = new SparseIntArray();
	/** Sheep still under the strike, by flash id. */
	private SparseIntArray mActive = new SparseIntArray();

	public LightningController(PastureScene scene) {
		mScene = scene;
	}

	/** A sheep is struck by the flash: the flash's chain grows by one. */
	public void informSheepStrike(int flashId) {
		// SparseIntArray.get gives 0 for an unknown id, so the first strike of a flash counts 1.
		int struck = mStruck.get(flashId) + 1;
		mStruck.put(flashId, struck);
		mActive.put(flashId, mActive.get(flashId) + 1);
		// The counter is set to the chain length, not added to, so it always shows this flash's
		// chain.
		mScene.challengeController.setSuccess(CHALLENGE_CHAIN_LIGHTNING, struck);
		// the first strike brings the sign that tells of thunderclouds
		mScene.signManager.unlockSign(SignManager.SIGN_ID_THUNDERCLOUDS);
	}

	/** A sheep got over the flash; once no sheep is under it, the flash is forgotten. */
	public void informSheepStrikeEnd(int flashId) {
		// An id with no sheep under it reads 0 here and becomes -1, which takes the delete branch.
		int active = mActive.get(flashId) - 1;
		if (active > 0) {
			mActive.put(flashId, active);
		} else {
			mActive.delete(flashId);
			mStruck.delete(flashId);
		}
	}
}
