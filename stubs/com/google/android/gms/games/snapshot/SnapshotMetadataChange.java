package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/** Stand-in for Play Games' SnapshotMetadataChange: the real library is not served here. Members the game calls only. */
public class SnapshotMetadataChange {
	private final String mDescription;
	private final long mPlayedTimeMillis;
	private final Bitmap mCoverImage;

	private SnapshotMetadataChange(String description, long playedTimeMillis, Bitmap coverImage) {
		mDescription = description;
		mPlayedTimeMillis = playedTimeMillis;
		mCoverImage = coverImage;
	}

	/** Collects the changes to a snapshot's metadata. */
	public static final class Builder {
		private String mDescription;
		private long mPlayedTimeMillis;
		private Bitmap mCoverImage;

		public Builder setDescription(String description) {
			mDescription = description;
			return this;
		}

		public Builder setPlayedTimeMillis(long playedTimeMillis) {
			mPlayedTimeMillis = playedTimeMillis;
			return this;
		}

		public Builder setCoverImage(Bitmap coverImage) {
			mCoverImage = coverImage;
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange(mDescription, mPlayedTimeMillis, mCoverImage);
		}
	}
}
