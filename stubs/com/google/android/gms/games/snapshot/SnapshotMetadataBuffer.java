/* Stand-in for Play Games' SnapshotMetadataBuffer: the real library is not served here. */
package com.google.android.gms.games.snapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * The metadata of the saved games of one load. Once released it holds none. Members the game
 * calls only.
 */
public class SnapshotMetadataBuffer {
	private List<SnapshotMetadata> mMetadata;

	public SnapshotMetadataBuffer(List<SnapshotMetadata> metadata) {
		mMetadata = metadata;
	}

	public int getCount() {
		return mMetadata.size();
	}

	public SnapshotMetadata get(int position) {
		return mMetadata.get(position);
	}

	public void release() {
		mMetadata = new ArrayList<SnapshotMetadata>();
	}
}
