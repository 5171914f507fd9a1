/* Stand-in for Play Games' Snapshot: the real library is not served here. Members the game calls only. */
package com.google.android.gms.games.snapshot;

public interface Snapshot {
	SnapshotMetadata getMetadata();

	SnapshotContents getSnapshotContents();
}
