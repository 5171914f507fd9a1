package com.hg.android.CoreTypes;

/**
 * Base64 decoding with the contract of android.util.Base64.decode.
 */
public class Base64 {

	// Characters outside the alphabet (line breaks, spaces) are skipped and padding is optional,
	// as on Android; URL_SAFE selects '-' and '_' instead of '+' and '/'.

	public static final int DEFAULT = 0;
	public static final int URL_SAFE = 8;

	/** Decodes the text; throws IllegalArgumentException on bad base64, as Android does. */
	public static byte[] decode(String str, int flags) {
		if ((flags & URL_SAFE) != 0) {
			str = str.replace('+', ' ').replace('/', ' ').replace('-', '+').replace('_', '/');
		}
		return java.util.Base64.getDecoder().decode(str.replaceAll("[^A-Za-z0-9+/=]", ""));
	}
}
