package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** Stand-in for Play Games' Games entry point: the real library is not served here. Members the game calls only. */
public final class Games {

	public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) {
		throw new UnsupportedOperationException("gap");
	}

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		throw new UnsupportedOperationException("gap");
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		throw new UnsupportedOperationException("gap");
	}

	public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
		throw new UnsupportedOperationException("gap");
	}

	public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
		throw new UnsupportedOperationException("gap");
	}
}
