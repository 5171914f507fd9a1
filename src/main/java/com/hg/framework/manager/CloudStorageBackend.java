/*
 * Operations on a saved-game store: sign in and out, check availability, list, open, save and
 * delete snapshots by identifier, fetch cover images, settle a save conflict with the chosen data,
 * and show a snapshot list with a title and add or delete options.
 */
package com.hg.framework.manager;

/**
 * A saved-game backend, created by class name and driven by the {@link CloudStorageManager}.
 */
public interface CloudStorageBackend
{
	void init();

	void dispose();

	void login();

	void logout();

	boolean isCloudStorageAvailable();

	void loadSnapshots(boolean forceReload);

	void openSnapshot(String snapshotIdentifier, boolean createIfNotExists);

	void requestCoverImage(String name);

	void deleteSnapshot(String snapshotIdentifier);

	void saveSnapshot(String snapshotIdentifier, String description, long playedTime, byte[] snapshotData);

	void resolveSnapshotConflict(String snapshotIdentifier, String conflictIdentifier, String description, long playedTime, byte[] snapshotData);

	void showSnapshots(String title, boolean allowAdd, boolean allowDelete);
}
