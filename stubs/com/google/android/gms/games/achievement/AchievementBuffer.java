/* Stand-in for Play Games' AchievementBuffer: the real library is not served here. */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

/**
 * The achievements of one load. Once released it holds none. Members the game calls only.
 */
public class AchievementBuffer {
	private List<Achievement> mAchievements;

	public AchievementBuffer(List<Achievement> achievements) {
		mAchievements = achievements;
	}

	public int getCount() {
		return mAchievements.size();
	}

	public Achievement get(int position) {
		return mAchievements.get(position);
	}

	public void release() {
		mAchievements = new ArrayList<Achievement>();
	}
}
