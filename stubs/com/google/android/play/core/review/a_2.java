package com.google.android.play.core.review;

import android.content.Context;

/** Stand-in for Play in-app review's ReviewManagerFactory under its obfuscated names: the real library is not served here. */
public class a_2 {

	/** ReviewManagerFactory.create(context). */
	public static ReviewManager a(Context context) {
		throw new UnsupportedOperationException("gap");
	}
}
