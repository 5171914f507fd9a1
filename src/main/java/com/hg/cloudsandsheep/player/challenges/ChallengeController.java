package com.hg.cloudsandsheep.player.challenges;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.IOException;

/**
 * Picks and runs the current challenge from the ChallengePack, counts successes reported by game
 * events and shows the challenge on the HUD. Saved as block 18.
 */
public class ChallengeController {

	/** The running challenge, or null. */
	public Challenge challenge;

	private PastureScene mScene;

	public ChallengeController(PastureScene scene) {
		mScene = scene;
	}

	/**
	 * One more success of the given challenge type.
	 */
	public void addSuccess(int type) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Sets the count of the given challenge type.
	 */
	public void setSuccess(int type, int count) {
		throw new UnsupportedOperationException("gap");
	}

	public void clearChallenge() {
		throw new UnsupportedOperationException("gap");
	}

	public CCNode getHudNode() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean onTap(CGGeometry.CGPoint glPos) {
		throw new UnsupportedOperationException("gap");
	}

	public void readBlock(byte[] data) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	public byte[] writeBlock() throws IOException {
		throw new UnsupportedOperationException("gap");
	}
}
