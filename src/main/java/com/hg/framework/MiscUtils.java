/*
 * Offers one static reset method with an empty body, so calling it changes nothing.
 */
package com.hg.framework;

public abstract class MiscUtils {

	public static void reset() {
	}
	
}
