/*
 * Registers two activity-result listeners with PluginRegistry, each of which gets its own request
 * code. Results are then fired by code to show that each reaches only the listener of that code,
 * and none reaches it once it is unregistered. It runs as plain JUnit, without the Robolectric
 * runner.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** Activity results go to the plugin that owns their request code. */
public class PluginRegistryTest {

	@Test
	public void aResultReachesOnlyTheListenerOfItsRequestCode() {
		final ArrayList<String> results = new ArrayList<String>();
		IActivityResultListener signIn = new IActivityResultListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				results.add("sign-in " + resultCode);
			}
		};
		IActivityResultListener snapshots = new IActivityResultListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				results.add("snapshots " + resultCode);
			}
		};
		int signInCode = PluginRegistry.registerActivityResultListener(signIn);
		int snapshotsCode = PluginRegistry.registerActivityResultListener(snapshots);
		// The two codes must differ, or a result could not tell the listeners apart.
		assertNotEquals(signInCode, snapshotsCode);

		PluginRegistry.fireOnActivityResult(snapshotsCode, Activity.RESULT_OK, null);
		PluginRegistry.unregisterActivityResultListener(signInCode);
		// signIn has already been unregistered, so a result for its code reaches nobody.
		PluginRegistry.fireOnActivityResult(signInCode, Activity.RESULT_CANCELED, null);
		PluginRegistry.unregisterActivityResultListener(snapshotsCode);

		// Only one line appears, "snapshots -1", since Activity.RESULT_OK is -1.
		assertEquals(Arrays.asList("snapshots " + Activity.RESULT_OK), results);
	}
}
