/*
 * Thin static wrappers around the Play Games snapshot client for saving, loading, opening,
 * deleting, choosing and resolving conflicts in saved games. Each method first checks that the
 * given GameHelper exists, reports a signed-in state and has a non-null account. It then builds a
 * SnapshotsClient for the current activity and that account and returns the client's asynchronous
 * Task unchanged. When the check fails the methods return null instead of a Task, so callers must
 * test for null before attaching listeners.
 */
package com.hg.framework;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.games.GameHelper;

abstract class SnapshotHelper {
	
	
	/**
	 * The payload is written into the snapshot's contents first; commitAndClose then saves it
	 * together with the metadata change and closes the snapshot.
	 */
	static Task writeSnapshot(GameHelper gameHelper, Snapshot snapshot, SnapshotMetadataChange meta, byte[] saveData) {
		if (isSignedIn(gameHelper)) {
			GoogleSignInAccount signedInAccount = gameHelper.getSignInAccount();
		
			if (signedInAccount != null) {
				// Set the data payload for the snapshot.
				snapshot.getSnapshotContents().writeBytes(saveData);
			
				// Save the snapshot.
				SnapshotsClient snapshotsClient = Games.getSnapshotsClient(FrameworkWrapper.getActivity(), signedInAccount);
    	
				return snapshotsClient.commitAndClose(snapshot, meta);
			}
		}
		return null;
	}
	
	
	static Task deleteSnapshot(GameHelper gameHelper, SnapshotMetadata data) {
		// Only this method catches exceptions: a failure while building the client or starting the
		// delete is logged and turned into the same null result as a signed-out state.
		try {
			if (isSignedIn(gameHelper)) {
				GoogleSignInAccount signedInAccount = gameHelper.getSignInAccount();
			
				if (signedInAccount != null) {
					SnapshotsClient snapshotsClient =
					Games.getSnapshotsClient(
							FrameworkWrapper.getActivity(), signedInAccount);
				
					return snapshotsClient.delete(data);
				}
			}
		} catch (Exception e) {
			FrameworkWrapper.logError("Error getting deleting snapshot: " + e.getMessage());
		}
		return null;
	}
	
	
	static Task getShowSnapshotsIntent(GameHelper gameHelper, String title, boolean allowAddButton, boolean allowDelete) {
		if (isSignedIn(gameHelper)) {
			GoogleSignInAccount signedInAccount = gameHelper.getSignInAccount();
			
			if (signedInAccount != null) {
				SnapshotsClient snapshotsClient =
				Games.getSnapshotsClient(
						FrameworkWrapper.getActivity(), signedInAccount);
				
				// -1: no limit on the number of displayed snapshots
				return snapshotsClient.getSelectSnapshotIntent(title, allowAddButton, allowDelete, -1);
			}
		}
		return null;
	}
	
	
	/**
	 * Treats a missing helper as signed out, which lets every wrapper accept a null GameHelper.
	 */
	private static boolean isSignedIn(GameHelper gameHelper) {
		if (gameHelper != null) {
			return gameHelper.isSignedIn();
		}
		return false;
	}
	
	
	static Task loadSnapshots(GameHelper gameHelper, boolean forceReload) {
		if (isSignedIn(gameHelper)) {
			GoogleSignInAccount signedInAccount = gameHelper.getSignInAccount();
			
			if (signedInAccount != null) {
				SnapshotsClient snapshotsClient =
				Games.getSnapshotsClient(
						FrameworkWrapper.getActivity(), signedInAccount);
				
				// With forceReload true the client fetches fresh data from the service instead of
				// returning cached metadata.
				return snapshotsClient.load(forceReload);
			}
		}
		return null;
	}
	
	
	static Task openSnapshot(GameHelper gameHelper, String fileName, boolean createIfNotFound, int conflictPolicy) {
		if (isSignedIn(gameHelper)) {
			GoogleSignInAccount signedInAccount = gameHelper.getSignInAccount();
			
			if (signedInAccount != null) {
				SnapshotsClient snapshotsClient =
				Games.getSnapshotsClient(
						FrameworkWrapper.getActivity(), signedInAccount);
				
				// conflictPolicy is passed straight to the client, which uses it to pick between
				// conflicting versions of fileName.
				return snapshotsClient.open(fileName, createIfNotFound, conflictPolicy);
			}
		}
		return null;
	}
	
	
	static Task resolveConflict(GameHelper gameHelper, String conflictId, String snapshotId, SnapshotMetadataChange change, SnapshotContents contents) {
		if (isSignedIn(gameHelper)) {
			GoogleSignInAccount signedInAccount = gameHelper.getSignInAccount();
			
			if (signedInAccount != null) {
				SnapshotsClient snapshotsClient =
				Games.getSnapshotsClient(
						FrameworkWrapper.getActivity(), signedInAccount);
				
				// conflictId and snapshotId come from a conflict reported by an earlier open; the
				// given contents and metadata change become the resolved version.
				return snapshotsClient.resolveConflict(conflictId, snapshotId, change, contents);
			}
		}
		return null;
	}



}
