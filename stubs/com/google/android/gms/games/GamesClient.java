/* Stand-in for Play Games' GamesClient: the real library is not served here. Members the game calls only. */
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;

public interface GamesClient {
	Task<Void> setViewForPopups(View gamesContentView);

	Task<Void> setGravityForPopups(int gravity);
}
