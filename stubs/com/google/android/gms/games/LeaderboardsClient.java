/* Stand-in for Play Games' LeaderboardsClient: the real library is not served here. Members the game calls only. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

/**
 * Leaderboard scores and screens. Members the game calls only.
 */
public interface LeaderboardsClient {

	/** A page of loaded leaderboard scores. */
	public static class LeaderboardScores {
		private LeaderboardScoreBuffer mScores;

		LeaderboardScores(LeaderboardScoreBuffer scores) {
			mScores = scores;
		}

		public LeaderboardScoreBuffer getScores() {
			return mScores;
		}

		/** Lets go of the scores: getScores() gives null afterwards. */
		public void release() {
			mScores = null;
		}
	}

	Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span, int leaderboardCollection, int maxResults);

	void submitScore(String leaderboardId, long score);

	Task<Intent> getAllLeaderboardsIntent();

	Task<Intent> getLeaderboardIntent(String leaderboardId);
}
