package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

/** Stand-in for Play Games' SnapshotsClient: the real library is not served here. Members the game calls only. */
public interface SnapshotsClient {

	/** The result of an open or resolve: either the data or a conflict. */
	public static final class DataOrConflict<T> {

		public boolean isConflict() {
			throw new UnsupportedOperationException("gap");
		}

		public SnapshotConflict getConflict() {
			throw new UnsupportedOperationException("gap");
		}

		public T getData() {
			throw new UnsupportedOperationException("gap");
		}
	}

	/** Two versions of one snapshot that need a resolution. */
	public static final class SnapshotConflict {

		public String getConflictId() {
			throw new UnsupportedOperationException("gap");
		}

		public Snapshot getConflictingSnapshot() {
			throw new UnsupportedOperationException("gap");
		}

		public Snapshot getSnapshot() {
			throw new UnsupportedOperationException("gap");
		}

		public SnapshotContents getResolutionSnapshotContents() {
			throw new UnsupportedOperationException("gap");
		}
	}

	Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange);

	Task<String> delete(SnapshotMetadata metadata);

	Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots);

	Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload);

	Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy);

	Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, String snapshotId, SnapshotMetadataChange metadataChange, SnapshotContents snapshotContents);
}
