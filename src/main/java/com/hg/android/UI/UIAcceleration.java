/*
 * Holds one accelerometer reading; the three fields are refilled for each sample.
 */
package com.hg.android.UI;

/**
 * One accelerometer sample (the three axes, as delivered by UIAccelerometer).
 */
public class UIAcceleration {
	public float x, y, z;

	public UIAcceleration() {
	}
}
