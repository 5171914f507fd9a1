/*
 * Saves a snapshot through CloudStorageManager, then reads it back directly from the Play Games
 * snapshots client. The check therefore passes only if the data and metadata really reached the
 * service. The manager's calls run in a fixed order: create, init, login, open the snapshot, then
 * save into it. The main looper is idled after each step so its posted work completes before the
 * next.
 */
package com.hg.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.hg.android.cocos2dx.Application;
import com.hg.framework.manager.CloudStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * Cloud save, which the framework offers to native game code (the game's Java never calls it): a
 * game's data saved through the Google Play module and loaded back from Play Games.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageBackendGooglePlayTest {
	private static final String KEY = "MyCloudStorage";

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aSavedGameComesBackWithItsDataFromPlayGames() throws Exception {
		Application activity = Robolectric.buildActivity(Application.class).setup().get();
		FrameworkWrapperPlatform.startup();
		// as ProductFlavorsManager creates it
		HashMap<String, String> properties = new HashMap<String, String>();
		// This property asks the backend to request the cloud API when it signs in; without it,
		// isCloudStorageAvailable is not expected to be true.
		properties.put("googleplay.request.cloud.api", "true");
		assertTrue(CloudStorageManager.create(KEY, "com.hg.framework.CloudStorageBackendGooglePlay", properties));
		CloudStorageManager.init(KEY);
		CloudStorageManager.login(KEY);
		idle();
		assertTrue(CloudStorageManager.isCloudStorageAvailable(KEY));

		// a save goes to a snapshot opened before
		byte[] data = { 17, 0, 3, 42 };
		// The snapshot is opened first because the save writes into an open snapshot. The true
		// argument asks for it to be opened for the save.
		CloudStorageManager.openSnapshot(KEY, "pasture0", true);
		idle();
		CloudStorageManager.saveSnapshot(KEY, "pasture0", "Level 3", 61, data);
		idle();
		// The module is disposed before reading, which shows that the saved data outlives it.
		CloudStorageManager.dispose(KEY);
		idle();

		final Snapshot[] loaded = new Snapshot[1];
		// Opens the snapshot with createIfNotFound false, so a save that never arrived is not
		// silently created. The one-element array carries the result out of the lambda.
		Games.getSnapshotsClient(activity, null).open("pasture0", false, 3).addOnSuccessListener(result -> loaded[0] = result.getData());
		idle();
		assertArrayEquals(data, loaded[0].getSnapshotContents().readFully());
		assertEquals("Level 3", loaded[0].getMetadata().getDescription());
		// The 61 passed to saveSnapshot comes back as 61000, so the time is scaled by 1000 on its
		// way into the metadata.
		assertEquals(61000, loaded[0].getMetadata().getPlayedTime());
	}
}
