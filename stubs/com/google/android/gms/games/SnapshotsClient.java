/* Stand-in for Play Games' SnapshotsClient: the real library is not served here. Members the game calls only. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

/**
 * The player's saved games. Members the game calls only.
 */
public interface SnapshotsClient {

	/** The result of an open or resolve: either the data or a conflict. */
	public static final class DataOrConflict<T> {
		private final T mData;

		DataOrConflict(T data) {
			mData = data;
		}

		/** The stand-in's server keeps one copy of each snapshot, written by this device only, so it never answers with a conflict. */
		public boolean isConflict() {
			return false;
		}

		public SnapshotConflict getConflict() {
			return null;
		}

		public T getData() {
			return mData;
		}
	}

	/** Two versions of one snapshot that need a resolution; the stand-in's server makes none. */
	public static abstract class SnapshotConflict {

		public abstract String getConflictId();

		public abstract Snapshot getConflictingSnapshot();

		public abstract Snapshot getSnapshot();

		public abstract SnapshotContents getResolutionSnapshotContents();
	}

	Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange);

	Task<String> delete(SnapshotMetadata metadata);

	Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots);

	Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload);

	Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy);

	Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, String snapshotId, SnapshotMetadataChange metadataChange, SnapshotContents snapshotContents);
}
