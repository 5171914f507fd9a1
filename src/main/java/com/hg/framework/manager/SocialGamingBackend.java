/*
 * Declares what a leaderboard and achievement backend must do: sign-in, submitting and querying
 * scores, unlocking achievements and setting their progress, and showing the service's own
 * screens. Leaderboards and achievements are named by string ids. A score query is narrowed by the
 * Context and Timescope enums of SocialGamingScore.
 */
package com.hg.framework.manager;

/**
 * A leaderboard and achievement backend, created by class name and driven by the
 * {@link SocialGamingManager}.
 */
public interface SocialGamingBackend
{
	void init();

	void dispose();

	void login();

	void logout();

	void requestImage(String playerIdentifier, SocialGamingManager.ImageRequestType type, String imageUrl);

	void sendScore(String leaderboardIdentifier, long score);

	void requestScores(String leaderboardIdentifier, SocialGamingScore.Context context, SocialGamingScore.Timescope timescope, boolean includePlayer);

	void showAchievements();

	void showLeaderboard(String leaderboardIdentifier, SocialGamingScore.Context context, SocialGamingScore.Timescope timescope);

	void unlockAchievement(String achievementIdentifier, boolean minimalUsage);

	void setAchievementProgress(String achievementIdentifier, int steps, boolean minimalUsage);

	void requestAchievements();
}
