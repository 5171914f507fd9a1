/* Stand-in for Play Games' LeaderboardScore: the real library is not served here. Members the game calls only. */
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

public interface LeaderboardScore {
	Player getScoreHolder();

	Uri getScoreHolderIconImageUri();

	long getRawScore();
}
