package com.hg.cloudsandsheep.hapticlayer;

import com.hg.cloudsandsheep.MainGroup;

/**
 * Haptic feedback facade: the default button buzz and the life cycle of the vibration device.
 */
public class HapticLayer {

	/** Whether this build offers haptic feedback at all. */
	public static final boolean BUILD_HAS_HAPTICS = true;

	private static HapticLayer sInstance = null;

	private MainGroup mMain;

	public static HapticLayer getInstance() {
		if (sInstance == null) {
			sInstance = new HapticLayer();
		}
		return sInstance;
	}

	public void setMain(MainGroup main) {
		mMain = main;
	}

	public void playDefaultButton() {
		throw new UnsupportedOperationException("gap");
	}

	public void pause() {
		throw new UnsupportedOperationException("gap");
	}

	public void resume() {
		throw new UnsupportedOperationException("gap");
	}

	public void close() {
		throw new UnsupportedOperationException("gap");
	}
}
