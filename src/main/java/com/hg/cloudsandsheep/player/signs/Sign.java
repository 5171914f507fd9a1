package com.hg.cloudsandsheep.player.signs;

import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * A tutorial or progress sign of the SignManager: id, state (SignManager.SIGN_STATE_*), icon and
 * content frames and text, with the unlock, read and solve life cycle.
 */
public abstract class Sign {

	private int mSignId;
	private byte mState;
	/** The two behaviour flags given by the SignManager for each sign. */
	private boolean mFlagA;
	private boolean mFlagB;
	private String mIconFrameName;
	private String mContentFrameName;
	private int mTextResId;
	private PastureScene mScene;

	public Sign(int signId, byte state, boolean flagA, boolean flagB, String iconFrameName,
			String contentFrameName, int textResId, PastureScene scene) {
		mSignId = signId;
		mState = state;
		mFlagA = flagA;
		mFlagB = flagB;
		mIconFrameName = iconFrameName;
		mContentFrameName = contentFrameName;
		mTextResId = textResId;
		mScene = scene;
	}

	public int getSignId() {
		return mSignId;
	}

	public byte getState() {
		return mState;
	}

	public void setState(byte state) {
		mState = state;
	}

	public boolean isSolved() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Marks the sign solved; returns false if it already was or cannot be.
	 */
	public boolean solve() {
		throw new UnsupportedOperationException("gap");
	}

	public void unlock() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Called while the state is SIGN_STATE_CHECK_FOR_UNLOCK.
	 */
	public void checkForUnlock() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Called once the sign is solved; does nothing by default.
	 */
	public void onSignSolved() {
	}

	/**
	 * Called when the player reads the sign; does nothing by default.
	 */
	public void onRead() {
	}

	/**
	 * Called when the sign's popup opens; does nothing by default.
	 */
	public void onPopup() {
	}
}
