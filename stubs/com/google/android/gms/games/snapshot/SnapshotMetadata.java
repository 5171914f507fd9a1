/* Stand-in for Play Games' SnapshotMetadata (a Parcelable, as intents carry it): the real library is not served here. Members the game calls only. */
package com.google.android.gms.games.snapshot;

import android.net.Uri;
import android.os.Parcelable;

public interface SnapshotMetadata extends Parcelable {

	String getSnapshotId();

	String getUniqueName();

	String getDescription();

	long getPlayedTime();

	long getLastModifiedTimestamp();

	Uri getCoverImageUri();

	SnapshotMetadata freeze();
}
