/*
 * Checks with Robolectric that Configuration.init reads features from the application's meta-data
 * and returns them as strings. It also checks that an absent key gives null and that purge makes
 * every feature read as null.
 */
package com.hg.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

	@After
	public void tearDown() {
		// Purging after each test keeps static configuration state from leaking into the next
		// test.
		Configuration.purge();
	}

	@Test
	public void aFeatureIsReadFromTheApplicationMetaDataUntilPurged() {
		Context context = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putBoolean("photo.sharing", true);
		// Edits the package info that Robolectric's shadow package manager stores, so the
		// meta-data that init reads contains the boolean.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;

		Configuration.init(context);

		// The boolean true is read back as the string "true".
		assertEquals("true", Configuration.getFeature("photo.sharing"));
		assertNull(Configuration.getFeature("cs2.feature.banner"));
		Configuration.purge();
		assertNull(Configuration.getFeature("photo.sharing"));
	}
}
