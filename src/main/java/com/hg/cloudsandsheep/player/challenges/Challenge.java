/*
 * Describes a challenge. Start resets it to its base terms, and the ChallengeController writes the
 * public counter, limit and reward as successes arrive or a save is read. It is complete once the
 * counter reaches the limit.
 */
package com.hg.cloudsandsheep.player.challenges;

import com.hg.android.CoreGraphics.ResHandler;

/**
 * One challenge of the ChallengePack: type, title and description texts, icon, reward and the
 * counter that must reach the limit. The ChallengeController counts the successes the game
 * reports for the type; the challenge is complete once the counter reaches the limit.
 */
public abstract class Challenge {

	private int mType;
	private int mTitleResId;
	private int mDescResId;
	private String mIconFrameName;
	/** The reward the base start gives, and the reward of challenges whose start sets none. */
	private int mBaseReward;

	/**
	 * Written directly by the ChallengeController.
	 */
	public int mCounter;
	/** Successes needed; one unless the start sets more. */
	public int mLimit = 1;
	/** Happy points for completing the challenge. */
	public int mReward;

	public Challenge(int type, int titleResId, int descResId, String iconFrameName, int baseReward) {
		mType = type;
		mTitleResId = titleResId;
		mDescResId = descResId;
		mIconFrameName = iconFrameName;
		mBaseReward = baseReward;
		mReward = baseReward;
	}

	public String getIconFrameName() {
		return mIconFrameName;
	}

	/** What the challenge's popup says: title, description, progress and reward, a line each. */
	public String getText() {
		// For example, this gives the title, the description, then "3/5" and "+50" on their own
		// lines.
		return ResHandler.getString(mTitleResId) + "\n" + ResHandler.getString(mDescResId) + "\n"
				+ mCounter + "/" + mLimit + "\n+" + mReward;
	}

	public int getType() {
		return mType;
	}

	/**
	 * Whether the challenge may be picked now; always, unless a challenge has conditions.
	 */
	public boolean isAllowed() {
		return true;
	}

	/**
	 * Resets the counter and chooses limit and reward: one success for the base reward.
	 */
	public void start() {
		mCounter = 0;
		mLimit = 1;
		// Any reward set earlier, for instance from a save, is replaced by the base reward.
		mReward = mBaseReward;
	}

	public boolean isComplete() {
		// setSuccess can push the counter past the limit, which also counts as complete.
		return mCounter >= mLimit;
	}
}
