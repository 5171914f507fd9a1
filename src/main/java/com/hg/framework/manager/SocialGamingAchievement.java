/*
 * Keeps an achievement's configured ids, type and step count beside the state loaded from the game
 * service. Both sets are public, mutable fields that callers read and write directly. The
 * constructor fills only the configured side and leaves every remote and progress field at its
 * Java default until it is assigned.
 */
package com.hg.framework.manager;

/**
 * Local and remote state of one achievement: the game's own id, type and step count next to what
 * the game service reports.
 */
public class SocialGamingAchievement
{
	/**
	 * Kind of achievement: unlocked at once or in steps.
	 */
	public static enum AchievementType
	{
		DEFAULT,
		INCREMENTAL
	}

	public String localIdentifier;
	public String remoteIdentifier;
	public AchievementType achievementType;
	public AchievementType remoteAchievementType;
	public boolean isUnlocked;
	/**
	 * Each progress value pairs with a total: currentProgress with totalProgress, and
	 * remoteProgress with remoteTotalProgress.
	 */
	public int currentProgress;
	public int totalProgress;
	public int remoteProgress;
	public int remoteTotalProgress;

	/**
	 * @param localIdentifier the game's id.
	 * @param remoteIdentifier the game service's id.
	 * @param achievementType the configured type.
	 * @param steps the configured number of steps.
	 */
	public SocialGamingAchievement(String localIdentifier, String remoteIdentifier, AchievementType achievementType, int steps)
	{
		this.localIdentifier = localIdentifier;
		this.remoteIdentifier = remoteIdentifier;
		this.achievementType = achievementType;
		// The configured steps become totalProgress, while remoteTotalProgress stays 0 until a
		// value from the service is stored.
		this.totalProgress = steps;
	}

	/**
	 * Forgets the state loaded from the game service and the progress made since, as after a
	 * sign-out; the configured ids, type and steps stay.
	 */
	public void clear()
	{
		// totalProgress is left as it is, so the local step goal survives a clear.
		remoteAchievementType = null;
		isUnlocked = false;
		currentProgress = 0;
		remoteProgress = 0;
		remoteTotalProgress = 0;
	}
}
