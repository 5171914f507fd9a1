/*
 * Rounds an int up to a power of two by copying the highest set bit of x - 1 into every lower bit,
 * then adding one.
 */
package com.hg.android.cocos2d.support;

/**
 * Small numeric helpers.
 */
public class ccUtils {

	/** @return the smallest power of two that is greater than or equal to x (0 for 0, as in cocos2d) */
	public static int ccNextPOT(int x) {
		x = x - 1;
		x = x | (x >> 1);
		x = x | (x >> 2);
		x = x | (x >> 4);
		x = x | (x >> 8);
		x = x | (x >> 16);
		return x + 1;
	}
}
