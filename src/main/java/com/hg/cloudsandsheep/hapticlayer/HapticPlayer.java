package com.hg.cloudsandsheep.hapticlayer;

/**
 * One haptic effect instance, created from an effect description and started with play().
 */
public class HapticPlayer {

	/**
	 * Creates the effect; the ids select the effect, -1 standing for none.
	 */
	public static HapticPlayer createWithEffectId(int effectId, int altEffectId, int duration, int strength, float delay) {
		throw new UnsupportedOperationException("gap");
	}

	public void play() {
		throw new UnsupportedOperationException("gap");
	}

	public void stop() {
		throw new UnsupportedOperationException("gap");
	}
}
