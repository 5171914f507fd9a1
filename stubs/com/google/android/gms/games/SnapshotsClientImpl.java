/* Part of the Play Games stand-in (the real library is not served here): the saved games of the local server. */
package com.google.android.gms.games;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Each saved game is kept as three files named after it: "snapshot-NAME.properties" (its
 * metadata), "snapshot-NAME.data" (its contents) and "snapshot-NAME.png" (its cover, if it has
 * one). Only this device writes them, so there are never conflicts to resolve.
 */
final class SnapshotsClientImpl implements SnapshotsClient {
	private static final String FILE_PREFIX = "snapshot-";
	private static final String FILE_METADATA = ".properties";
	private static final String FILE_DATA = ".data";
	private static final String FILE_COVER = ".png";

	private final LocalGamesStore mStore;

	SnapshotsClientImpl(LocalGamesStore store) {
		mStore = store;
	}

	/** The metadata of a saved game; it does not change, so freezing gives it back. */
	private static final class Metadata implements SnapshotMetadata {
		private final String mUniqueName;
		private final String mDescription;
		private final long mPlayedTime;
		private final long mLastModifiedTimestamp;
		private final String mCoverImageUri;

		public static final Parcelable.Creator<Metadata> CREATOR = new Parcelable.Creator<Metadata>() {
			@Override
			public Metadata createFromParcel(Parcel in) {
				return new Metadata(in.readString(), in.readString(), in.readLong(), in.readLong(), in.readString());
			}

			@Override
			public Metadata[] newArray(int size) {
				return new Metadata[size];
			}
		};

		Metadata(String uniqueName, String description, long playedTime, long lastModifiedTimestamp, String coverImageUri) {
			mUniqueName = uniqueName;
			mDescription = description;
			mPlayedTime = playedTime;
			mLastModifiedTimestamp = lastModifiedTimestamp;
			mCoverImageUri = coverImageUri;
		}

		@Override
		public String getSnapshotId() {
			return mUniqueName;
		}

		@Override
		public String getUniqueName() {
			return mUniqueName;
		}

		@Override
		public String getDescription() {
			return mDescription;
		}

		@Override
		public long getPlayedTime() {
			return mPlayedTime;
		}

		@Override
		public long getLastModifiedTimestamp() {
			return mLastModifiedTimestamp;
		}

		@Override
		public Uri getCoverImageUri() {
			return mCoverImageUri != null ? Uri.parse(mCoverImageUri) : null;
		}

		@Override
		public SnapshotMetadata freeze() {
			return this;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(mUniqueName);
			out.writeString(mDescription);
			out.writeLong(mPlayedTime);
			out.writeLong(mLastModifiedTimestamp);
			out.writeString(mCoverImageUri);
		}
	}

	/** The contents of an open saved game, held until the commit writes them. */
	private static final class Contents implements SnapshotContents {
		private byte[] mData;

		Contents(byte[] data) {
			mData = data;
		}

		@Override
		public byte[] readFully() {
			return mData.clone();
		}

		@Override
		public boolean writeBytes(byte[] content) {
			mData = content.clone();
			return true;
		}
	}

	/** An open saved game. */
	private static final class OpenSnapshot implements Snapshot {
		private final Metadata mMetadata;
		private final Contents mContents;

		OpenSnapshot(Metadata metadata, Contents contents) {
			mMetadata = metadata;
			mContents = contents;
		}

		@Override
		public SnapshotMetadata getMetadata() {
			return mMetadata;
		}

		@Override
		public SnapshotContents getSnapshotContents() {
			return mContents;
		}
	}

	private static String getFileName(String uniqueName, String kind) {
		return FILE_PREFIX + Uri.encode(uniqueName) + kind;
	}

	/** The saved game's metadata, or null if there is none of that name. */
	private Metadata readMetadata(String uniqueName) {
		if (!mStore.getFile(getFileName(uniqueName, FILE_METADATA)).exists()) {
			return null;
		}
		Properties properties = mStore.read(getFileName(uniqueName, FILE_METADATA));
		return new Metadata(uniqueName, properties.getProperty("description"), Long.parseLong(properties.getProperty("playedTime")),
				Long.parseLong(properties.getProperty("lastModified")), properties.getProperty("coverImage"));
	}

	private void writeSnapshot(Metadata metadata, byte[] data) {
		try {
			Files.write(mStore.getFile(getFileName(metadata.mUniqueName, FILE_DATA)).toPath(), data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Properties properties = new Properties();
		properties.setProperty("description", metadata.mDescription);
		properties.setProperty("playedTime", Long.toString(metadata.mPlayedTime));
		properties.setProperty("lastModified", Long.toString(metadata.mLastModifiedTimestamp));
		if (metadata.mCoverImageUri != null) {
			properties.setProperty("coverImage", metadata.mCoverImageUri);
		}
		mStore.write(getFileName(metadata.mUniqueName, FILE_METADATA), properties);
	}

	/** Writes the cover and gives its address. */
	private String writeCover(String uniqueName, Bitmap cover) {
		File file = mStore.getFile(getFileName(uniqueName, FILE_COVER));
		try (OutputStream out = new FileOutputStream(file)) {
			cover.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return Uri.fromFile(file).toString();
	}

	/** The new metadata and contents replace the stored ones; unset description and cover stay. */
	@Override
	public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
		// The snapshot stays usable after this, so it can be written and committed again, while
		// the real commitAndClose leaves the snapshot closed and no longer usable.
		OpenSnapshot open = (OpenSnapshot) snapshot;
		String uniqueName = open.mMetadata.mUniqueName;
		String description = metadataChange.getDescription() != null ? metadataChange.getDescription() : open.mMetadata.mDescription;
		String cover = metadataChange.getCoverImage() != null ? writeCover(uniqueName, metadataChange.getCoverImage()) : open.mMetadata.mCoverImageUri;
		// The played time is always replaced, with 0 when the change did not set one, while a real
		// commit keeps a played time that the change leaves unset.
		Metadata metadata = new Metadata(uniqueName, description, metadataChange.getPlayedTimeMillis(), System.currentTimeMillis(), cover);
		writeSnapshot(metadata, open.mContents.mData);
		return Tasks.<SnapshotMetadata>forResult(metadata);
	}

	@Override
	public Task<String> delete(SnapshotMetadata metadata) {
		String uniqueName = metadata.getUniqueName();
		if (!mStore.getFile(getFileName(uniqueName, FILE_METADATA)).delete()) {
			return Tasks.forException(new FileNotFoundException("No snapshot named " + uniqueName));
		}
		mStore.getFile(getFileName(uniqueName, FILE_DATA)).delete();
		mStore.getFile(getFileName(uniqueName, FILE_COVER)).delete();
		return Tasks.forResult(metadata.getSnapshotId());
	}

	@Override
	public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
		// The title, add and delete buttons and the limit are ignored, while the real intent shows
		// the list with them.
		return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT"));
	}

	@Override
	public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
		// forceReload changes nothing here, because every load reads the files afresh.
		String[] names = mStore.list();
		Arrays.sort(names);
		List<SnapshotMetadata> metadata = new ArrayList<SnapshotMetadata>();
		for (String name : names) {
			if (name.startsWith(FILE_PREFIX) && name.endsWith(FILE_METADATA)) {
				metadata.add(readMetadata(Uri.decode(name.substring(FILE_PREFIX.length(), name.length() - FILE_METADATA.length()))));
			}
		}
		return Tasks.forResult(new AnnotatedData<SnapshotMetadataBuffer>(new SnapshotMetadataBuffer(metadata)));
	}

	/** A missing saved game is created empty when asked to; there is never a conflict to apply the policy to. */
	@Override
	public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
		// Any name is accepted and encoded into the file names, while the real server takes only
		// names of 1 to 100 non-URL-reserved characters.
		Metadata metadata = readMetadata(fileName);
		if (metadata == null) {
			if (!createIfNotFound) {
				return Tasks.forException(new FileNotFoundException("No snapshot named " + fileName));
			}
			metadata = new Metadata(fileName, "", 0, System.currentTimeMillis(), null);
			writeSnapshot(metadata, new byte[0]);
		}
		byte[] data;
		try {
			data = Files.readAllBytes(mStore.getFile(getFileName(fileName, FILE_DATA)).toPath());
		} catch (IOException e) {
			return Tasks.forException(e);
		}
		return Tasks.forResult(new DataOrConflict<Snapshot>(new OpenSnapshot(metadata, new Contents(data))));
	}

	/** The local server hands out no conflicts, so every conflict id is unknown to it. */
	@Override
	public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, String snapshotId, SnapshotMetadataChange metadataChange, SnapshotContents snapshotContents) {
		return Tasks.forException(new IllegalArgumentException("No conflict " + conflictId));
	}
}
