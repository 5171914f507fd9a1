package com.hg.cloudsandsheep.player.challenges;

/**
 * One challenge of the ChallengePack: type, title and description texts, icon, reward and the
 * counter that must reach the limit.
 */
public abstract class Challenge {

	private int mType;
	private int mTitleResId;
	private int mDescResId;
	private String mIconFrameName;
	private int mBaseReward;

	public int mCounter;
	public int mLimit;
	public int mReward;

	public Challenge(int type, int titleResId, int descResId, String iconFrameName, int baseReward) {
		mType = type;
		mTitleResId = titleResId;
		mDescResId = descResId;
		mIconFrameName = iconFrameName;
		mBaseReward = baseReward;
	}

	public int getType() {
		return mType;
	}

	/**
	 * Whether the challenge may be picked now.
	 */
	public boolean isAllowed() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Resets the counter and chooses limit and reward.
	 */
	public void start() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean isComplete() {
		throw new UnsupportedOperationException("gap");
	}
}
