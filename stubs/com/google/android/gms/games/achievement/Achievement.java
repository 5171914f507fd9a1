package com.google.android.gms.games.achievement;

/** Stand-in for Play Games' Achievement: the real library is not served here. Members the game calls only. */
public interface Achievement {
	int STATE_UNLOCKED = 0;
	int TYPE_INCREMENTAL = 1;

	String getAchievementId();

	int getState();

	int getType();

	int getTotalSteps();

	int getCurrentSteps();

	String getName();
}
