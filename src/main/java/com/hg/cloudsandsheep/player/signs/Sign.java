/*
 * Holds one sign's id, state and look, and moves it through its states. unlock and checkForUnlock
 * turn a locked or waiting sign inactive. read marks an unread active sign read; for a sign solved
 * by reading, or a read-only one, it then calls solve and, on success, onSignSolved. solve moves a
 * read or read-only sign to the gone state. isShownOnPasture and isSolved follow from the state
 * alone, plus the stays-until-solved flag for a read sign. Subclasses hook in through onRead,
 * onPopup, onSignSolved and checkForUnlock.
 */
package com.hg.cloudsandsheep.player.signs;

import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * A tutorial or progress sign of the SignManager: id, state (SignManager.SIGN_STATE_*), icon and
 * content frames and text, with the unlock, read and solve life cycle.
 * <p>
 * A locked sign is unlocked to inactive; the manager then puts it on the pasture, active and
 * unread. The player taps it there and its popup (player.Popup) shows the content and the text;
 * closing the popup reads the sign. A sign solved by reading is solved then; any other sign is solved by
 * the game once it is read (solveSign), or once read if it was set to read-only because the
 * player did its task before reading it. A solved sign is gone from the pasture.
 * <p>
 * The challenge sign has no text of its own: its popup offers the challenge the
 * ChallengeController picks, reading it starts that challenge, and the sign goes back to being
 * checked for unlocking, so that it comes again for the next challenge.
 */
public abstract class Sign {

	private int mSignId;
	/**
	 * One of SignManager.SIGN_STATE_*; changed by the life-cycle methods below and set directly
	 * through setState.
	 */
	private byte mState;
	/** Reading the sign solves it: it only tells something and has no task. */
	private boolean mSolvedByReading;
	/** Once read, the sign stays on the pasture until it is solved; else it leaves when read. */
	private boolean mStaysUntilSolved;
	private String mIconFrameName;
	private String mContentFrameName;
	private int mTextResId;
	/**
	 * Used only by read, to hand the challenge sign's reading to the scene's challenge controller.
	 */
	private PastureScene mScene;

	public Sign(int signId, byte state, boolean solvedByReading, boolean staysUntilSolved, String iconFrameName,
			String contentFrameName, int textResId, PastureScene scene) {
		mSignId = signId;
		mState = state;
		mSolvedByReading = solvedByReading;
		mStaysUntilSolved = staysUntilSolved;
		mIconFrameName = iconFrameName;
		mContentFrameName = contentFrameName;
		mTextResId = textResId;
		mScene = scene;
	}

	/** The picture of the sign's popup. */
	public String getContentFrameName() {
		return mContentFrameName;
	}

	/** The frame of the sign on the pasture. */
	public String getIconFrameName() {
		return mIconFrameName;
	}

	public int getSignId() {
		return mSignId;
	}

	/** The text of the sign's popup; -1 for the challenge sign, which shows its challenge. */
	public int getTextResId() {
		return mTextResId;
	}

	public byte getState() {
		return mState;
	}

	/**
	 * Sets the state as given, without any of the checks that unlock, read and solve make.
	 */
	public void setState(byte state) {
		mState = state;
	}

	/** Whether the sign stands on the pasture in its state: unread, read-only, or read and waiting. */
	public boolean isShownOnPasture() {
		switch (mState) {
		case SignManager.SIGN_STATE_ACTIVE_UNREAD:
		case SignManager.SIGN_STATE_READ_ONLY:
			return true;
		case SignManager.SIGN_STATE_ACTIVE_READ:
			return mStaysUntilSolved;
		default:
			return false;
		}
	}

	/** Solved, also in the solved states of older saves. */
	public boolean isSolved() {
		return mState == SignManager.SIGN_STATE_SOLVED_UNREAD || mState == SignManager.SIGN_STATE_SOLVED_READ
				|| mState == SignManager.SIGN_STATE_SOLVED_GONE;
	}

	/**
	 * The player has read the sign: its popup closed. A sign solved by reading, or set to
	 * read-only, is solved now.
	 */
	public void read() {
		// The challenge sign returns before the read and solve steps, so it is never solved here;
		// its new state puts it back among the signs waiting to be unlocked.
		if (mSignId == SignManager.SIGN_ID_CHALLENGE) {
			mScene.challengeController.acceptOffer();
			mState = SignManager.SIGN_STATE_CHECK_FOR_UNLOCK;
			return;
		}
		// Only an unread sign changes here; a read-only sign keeps its state, so the test below
		// still finds it and solves it.
		if (mState == SignManager.SIGN_STATE_ACTIVE_UNREAD) {
			mState = SignManager.SIGN_STATE_ACTIVE_READ;
		}
		// onRead runs after the state change, so a subclass already sees the sign as read.
		onRead();
		if (mSolvedByReading || mState == SignManager.SIGN_STATE_READ_ONLY) {
			// solve fails for a sign that is still locked or inactive, so onSignSolved runs only
			// when the state really moved to solved.
			if (solve()) {
				onSignSolved();
			}
		}
	}

	/**
	 * Marks the sign solved; returns false unless it was read and not yet solved. A sign whose
	 * task was done before it was read is made read-only instead, by its owner.
	 */
	public boolean solve() {
		// Example: an ACTIVE_UNREAD sign returns false and keeps its state; a second call after a
		// success also returns false, since SOLVED_GONE is neither of the two states accepted.
		if (mState != SignManager.SIGN_STATE_ACTIVE_READ && mState != SignManager.SIGN_STATE_READ_ONLY) {
			return false;
		}
		mState = SignManager.SIGN_STATE_SOLVED_GONE;
		return true;
	}

	/** A locked sign, or one waiting for its unlock condition, becomes inactive. */
	public void unlock() {
		// Every other state, solved ones included, is left as it is, so a second call changes
		// nothing.
		if (mState == SignManager.SIGN_STATE_LOCKED || mState == SignManager.SIGN_STATE_CHECK_FOR_UNLOCK) {
			mState = SignManager.SIGN_STATE_INACTIVE;
		}
	}

	/**
	 * Called while the state is SIGN_STATE_CHECK_FOR_UNLOCK; a sign without a condition of its
	 * own is unlocked at once.
	 */
	public void checkForUnlock() {
		unlock();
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
