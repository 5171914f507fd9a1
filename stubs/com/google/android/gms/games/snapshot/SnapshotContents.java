/* Stand-in for Play Games' SnapshotContents: the real library is not served here. Members the game calls only. */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public interface SnapshotContents {
	byte[] readFully() throws IOException;

	boolean writeBytes(byte[] content);
}
