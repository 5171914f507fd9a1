/* Part of the Play Games stand-in (the real library is not served here): the leaderboards of the local server. */
package com.google.android.gms.games;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Every leaderboard id is open, and higher scores are better. The local player is the only one on
 * the boards: each keeps the player's best score, in "leaderboards.properties", for every time span
 * and collection.
 */
final class LeaderboardsClientImpl implements LeaderboardsClient {
	private static final String FILE_NAME = "leaderboards.properties";

	private final LocalGamesStore mStore;

	LeaderboardsClientImpl(LocalGamesStore store) {
		mStore = store;
	}

	@Override
	public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span, int leaderboardCollection, int maxResults) {
		// Span and collection are ignored, and at most one score, the local player's best, comes
		// back, while the real call may return up to maxResults scores of the players around the
		// player.
		String best = mStore.read(FILE_NAME).getProperty(leaderboardId);
		List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
		if (best != null && maxResults > 0) {
			final long rawScore = Long.parseLong(best);
			scores.add(new LeaderboardScore() {
				@Override
				public Player getScoreHolder() {
					return Games.LOCAL_PLAYER;
				}

				@Override
				public Uri getScoreHolderIconImageUri() {
					return Games.LOCAL_PLAYER.getIconImageUri();
				}

				@Override
				public long getRawScore() {
					return rawScore;
				}
			});
		}
		return Tasks.forResult(new AnnotatedData<LeaderboardScores>(new LeaderboardScores(new LeaderboardScoreBuffer(scores))));
	}

	@Override
	public void submitScore(String leaderboardId, long score) {
		Properties best = mStore.read(FILE_NAME);
		String current = best.getProperty(leaderboardId);
		if (current == null || score > Long.parseLong(current)) {
			best.setProperty(leaderboardId, Long.toString(score));
			mStore.write(FILE_NAME, best);
		}
	}

	@Override
	public Task<Intent> getAllLeaderboardsIntent() {
		return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
	}

	@Override
	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
				.putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId));
	}
}
