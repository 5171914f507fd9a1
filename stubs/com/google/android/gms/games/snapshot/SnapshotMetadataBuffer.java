package com.google.android.gms.games.snapshot;

/** Stand-in for Play Games' SnapshotMetadataBuffer: the real library is not served here. Members the game calls only. */
public class SnapshotMetadataBuffer {

	public int getCount() {
		throw new UnsupportedOperationException("gap");
	}

	public SnapshotMetadata get(int position) {
		throw new UnsupportedOperationException("gap");
	}

	public void release() {
		throw new UnsupportedOperationException("gap");
	}
}
