/*
 * Strips every character outside the base64 alphabet and padding, then hands the rest to the JDK
 * basic decoder; the flags argument is never read.
 */
package com.hg.android.CoreTypes;

/**
 * Base64 decoding with the contract of android.util.Base64.decode for the default alphabet.
 */
public class Base64 {

	/**
	 * Decodes the text. Characters outside the alphabet (line breaks, spaces) are skipped and
	 * padding is optional, as on Android. The engine passes flags 0 (default alphabet) only.
	 *
	 * @throws IllegalArgumentException on bad base64, as Android does
	 */
	public static byte[] decode(String str, int flags) {
		// A line break inside the text is removed before decoding, and a null str throws
		// NullPointerException.
		return java.util.Base64.getDecoder().decode(str.replaceAll("[^A-Za-z0-9+/=]", ""));
	}
}
