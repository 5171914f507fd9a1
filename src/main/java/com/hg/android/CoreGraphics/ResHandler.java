/*
 * Keeps the host's Context in static state from setup until purge. getResources and getString go
 * through it, so they throw NullPointerException when called before setup or after purge.
 */
package com.hg.android.CoreGraphics;

import android.content.Context;
import android.content.res.Resources;

/** Global holder of the application Context and its Resources, set up by the host activity. */
public class ResHandler {

	private static Context context_;
	private static String packageName_;

	/** Keeps the context and package name; must run before any engine type reads resources. */
	public static void setup(Context context, String packageName) {
		context_ = context;
		packageName_ = packageName;
	}

	/** Drops the context when the host activity goes away. */
	public static void purge() {
		context_ = null;
		packageName_ = null;
	}

	public static Context getContext() {
		return context_;
	}

	public static Resources getResources() {
		// The context is asked on every call, so a later setup with another context takes effect
		// at once.
		return context_.getResources();
	}

	/** Returns the string with the given R.string id. */
	public static String getString(int id) {
		return getResources().getString(id);
	}
}
