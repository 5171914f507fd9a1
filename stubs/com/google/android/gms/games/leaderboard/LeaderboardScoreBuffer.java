/* Stand-in for Play Games' LeaderboardScoreBuffer: the real library is not served here. */
package com.google.android.gms.games.leaderboard;

import java.util.List;

/**
 * The scores of one load. Members the game calls only.
 */
public class LeaderboardScoreBuffer {
	private final List<LeaderboardScore> mScores;

	public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
		mScores = scores;
	}

	public int getCount() {
		return mScores.size();
	}

	public LeaderboardScore get(int position) {
		return mScores.get(position);
	}
}
