/*
 * Carries one leaderboard row as public fields, together with the two enums that narrow a score
 * query by audience and by period.
 */
package com.hg.framework.manager;

/**
 * One leaderboard entry, plus the enumerations that select which scores a query returns.
 */
public class SocialGamingScore
{
	/**
	 * Whose scores are queried; the ordinal comes from native code.
	 */
	public static enum Context
	{
		/**
		 * Friends is ordinal 0, UserOnly is 1 and Global is 2, so the order must match native
		 * code.
		 */
		Friends,
		UserOnly,
		Global
	}

	/**
	 * Time span of the queried scores; the ordinal comes from native code.
	 */
	public static enum Timescope
	{
		/**
		 * Day is ordinal 0, Week is 1 and AllTime is 2.
		 */
		Day,
		Week,
		AllTime
	}

	public String playerIdentifier;
	public String displayName;
	/**
	 * The score is a long, matching the score given to sendScore.
	 */
	public long score;

	public SocialGamingScore(String playerIdentifier, String displayName, long score)
	{
		this.playerIdentifier = playerIdentifier;
		this.displayName = displayName;
		this.score = score;
	}
}
