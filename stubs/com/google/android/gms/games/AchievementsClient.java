/* Stand-in for Play Games' AchievementsClient: the real library is not served here. Members the game calls only. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

public interface AchievementsClient {
	Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload);

	void setSteps(String id, int numSteps);

	void increment(String id, int numSteps);

	void unlock(String id);

	Task<Intent> getAchievementsIntent();
}
