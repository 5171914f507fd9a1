package com.google.android.gms.games.snapshot;

/** Stand-in for Play Games' Snapshot: the real library is not served here. Members the game calls only. */
public interface Snapshot {
	SnapshotMetadata getMetadata();

	SnapshotContents getSnapshotContents();
}
