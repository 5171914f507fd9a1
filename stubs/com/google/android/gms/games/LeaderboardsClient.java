package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

/** Stand-in for Play Games' LeaderboardsClient: the real library is not served here. Members the game calls only. */
public interface LeaderboardsClient {

	/** A page of loaded leaderboard scores. */
	public static class LeaderboardScores {

		public LeaderboardScoreBuffer getScores() {
			throw new UnsupportedOperationException("gap");
		}

		public void release() {
			throw new UnsupportedOperationException("gap");
		}
	}

	Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span, int leaderboardCollection, int maxResults);

	void submitScore(String leaderboardId, long score);

	Task<Intent> getAllLeaderboardsIntent();

	Task<Intent> getLeaderboardIntent(String leaderboardId);
}
