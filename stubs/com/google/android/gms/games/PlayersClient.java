/* Stand-in for Play Games' PlayersClient: the real library is not served here. Members the game calls only. */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface PlayersClient {
	Task<Player> getCurrentPlayer();
}
