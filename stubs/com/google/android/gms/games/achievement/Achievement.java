/* Stand-in for Play Games' Achievement: the real library is not served here. */
package com.google.android.gms.games.achievement;

/**
 * One achievement of the game with the player's progress. Members the game calls only, with the
 * real library's constant values.
 */
public interface Achievement {
	int STATE_UNLOCKED = 0;
	int STATE_REVEALED = 1;
	int TYPE_STANDARD = 0;
	int TYPE_INCREMENTAL = 1;

	String getAchievementId();

	int getState();

	int getType();

	int getTotalSteps();

	int getCurrentSteps();

	String getName();
}
