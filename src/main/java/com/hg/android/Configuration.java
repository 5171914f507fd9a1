/*
 * Reads the manifest's application meta-data into a static Bundle once, through init, and answers
 * feature lookups from it until purge drops it; before init or after purge every lookup returns
 * null.
 */
package com.hg.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The application's feature flags, read once at start from the meta-data of the manifest's
 * application element (a feature is on when its key is there, whatever its value).
 */
public class Configuration {

	private static Bundle features_;

	public static void init(Context context) {
		try {
			features_ = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// The application's own package is always installed.
			throw new IllegalStateException(e);
		}
	}

	public static void purge() {
		features_ = null;
	}

	/** @return the value of the feature flag, or null when the feature is not set */
	public static String getFeature(String key) {
		// metaData is null when the manifest declares none.
		if (features_ == null) {
			return null;
		}
		Object value = features_.get(key);
		// Meta-data values may be booleans or numbers as well as strings, so each one is turned
		// into text: true gives "true" and 5 gives "5".
		return value == null ? null : value.toString();
	}
}
