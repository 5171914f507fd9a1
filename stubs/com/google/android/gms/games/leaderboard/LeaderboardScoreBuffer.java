package com.google.android.gms.games.leaderboard;

/** Stand-in for Play Games' LeaderboardScoreBuffer: the real library is not served here. Members the game calls only. */
public class LeaderboardScoreBuffer {

	public int getCount() {
		throw new UnsupportedOperationException("gap");
	}

	public LeaderboardScore get(int position) {
		throw new UnsupportedOperationException("gap");
	}
}
