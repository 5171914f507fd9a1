package com.hg.android;

import android.content.Context;

/**
 * The application's feature flags, read once at start.
 */
public class Configuration {

	public static void init(Context context) {
		throw new UnsupportedOperationException("gap");
	}

	public static void purge() {
		throw new UnsupportedOperationException("gap");
	}

	/** @return the value of the feature flag, or null when the feature is not set */
	public static String getFeature(String key) {
		throw new UnsupportedOperationException("gap");
	}
}
