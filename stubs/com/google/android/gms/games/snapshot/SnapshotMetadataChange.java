/* Stand-in for Play Games' SnapshotMetadataChange: the real library is not served here. Members the game calls only. */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/**
 * The changes that a commit makes to a saved game's metadata. Members the game calls only, and the
 * getters the stand-in's server reads.
 */
public class SnapshotMetadataChange {
	private final String mDescription;
	private final long mPlayedTimeMillis;
	private final Bitmap mCoverImage;

	private SnapshotMetadataChange(String description, long playedTimeMillis, Bitmap coverImage) {
		mDescription = description;
		mPlayedTimeMillis = playedTimeMillis;
		mCoverImage = coverImage;
	}

	public String getDescription() {
		return mDescription;
	}

	/**
	 * This gives 0 when no time was set, where the real getter gives a null Long, so a commit
	 * cannot tell an unset time from zero.
	 */
	public long getPlayedTimeMillis() {
		return mPlayedTimeMillis;
	}

	public Bitmap getCoverImage() {
		return mCoverImage;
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
