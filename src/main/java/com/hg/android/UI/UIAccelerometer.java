package com.hg.android.UI;

/**
 * Shared accelerometer: wraps the device sensor and pushes its samples to a single delegate.
 */
public class UIAccelerometer {

	public static UIAccelerometer sharedAccelerometer() {
		throw new UnsupportedOperationException("gap");
	}

	/** Sets the one receiver of samples; null stops the updates. */
	public void setDelegate(UIAccelerometerDelegate delegate) {
		throw new UnsupportedOperationException("gap");
	}

	public boolean hasAccelerometer() {
		throw new UnsupportedOperationException("gap");
	}
}
