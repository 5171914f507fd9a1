/* Stand-in for Play Games' Player: the real library is not served here. Members the game calls only. */
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {
	String getPlayerId();

	String getDisplayName();

	Uri getIconImageUri();
}
