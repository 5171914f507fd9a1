/*
 * An unchanging description of one effect, kept as a constant and triggered with play and stop,
 * both of which go to the HapticLayer singleton. HapticLayer asks it for getPattern at the chosen
 * vibration level and for getAmplitude. The pattern's lengths come from the EFFECT_LENGTHS table,
 * keyed by effect id.
 */
package com.hg.cloudsandsheep.hapticlayer;

import android.util.SparseIntArray;

/**
 * One haptic effect, created from an effect id for each of the three vibration levels of the
 * options (light, medium, strong; -1 for no effect at that level), a strength and a start delay,
 * and started with play().
 */
public class HapticPlayer {

	/** Strength of the strongest effects (a lightning strike). */
	private static final int MAX_STRENGTH = 7;

	/** Length in milliseconds of an effect id not in the table. */
	private static final int DEFAULT_LENGTH = 50;

	/** Length in milliseconds of each effect id the game uses. */
	private static final SparseIntArray EFFECT_LENGTHS = new SparseIntArray();
	static {
		EFFECT_LENGTHS.put(7, 40);		// soft tap of an item
		EFFECT_LENGTHS.put(8, 30);		// small cloud merge
		EFFECT_LENGTHS.put(10, 60);		// distant lightning
		EFFECT_LENGTHS.put(12, 50);		// item used
		EFFECT_LENGTHS.put(16, 70);		// sheep lands
		EFFECT_LENGTHS.put(22, 90);		// eating
		EFFECT_LENGTHS.put(25, 120);	// rain starts
		EFFECT_LENGTHS.put(26, 20);		// short click (button, light level)
		EFFECT_LENGTHS.put(41, 150);	// ice cubes
		EFFECT_LENGTHS.put(44, 200);	// branding iron, cool drink
		EFFECT_LENGTHS.put(56, 250);	// hypnosis glasses
		EFFECT_LENGTHS.put(74, 120);	// tail snaps back
		EFFECT_LENGTHS.put(78, 300);	// sheep hit by lightning
		EFFECT_LENGTHS.put(80, 250);	// big item effect
		EFFECT_LENGTHS.put(81, 400);	// lightning strike
		EFFECT_LENGTHS.put(88, 150);	// cloud split
		EFFECT_LENGTHS.put(91, 300);	// hot item effect
		EFFECT_LENGTHS.put(100, 200);	// tailshot
		EFFECT_LENGTHS.put(108, 1500);	// thunder warning rumble, usually stopped early
	}

	/** Effect id per vibration level 0, 1, 2. */
	private final int[] mEffects;
	private final int mStrength;
	private final long mDelay;

	private HapticPlayer(int[] effects, int strength, long delay) {
		mEffects = effects;
		mStrength = strength;
		mDelay = delay;
	}

	/**
	 * Creates the effect: the effect ids for the light, medium and strong vibration level (-1 for
	 * none), its strength (1 to 7) and the delay in seconds before it starts.
	 */
	public static HapticPlayer createWithEffectId(int effectLight, int effectMedium, int effectStrong, int strength, float delay) {
		// The delay becomes whole milliseconds, truncated rather than rounded: 0.0015 s becomes 1
		// ms.
		return new HapticPlayer(new int[] { effectLight, effectMedium, effectStrong }, strength, (long) (delay * 1000f));
	}

	public void play() {
		HapticLayer.getInstance().play(this);
	}

	public void stop() {
		HapticLayer.getInstance().stop(this);
	}

	/**
	 * The vibration pattern at the given level: the delay, then the effect's length; null when the
	 * level has no effect.
	 */
	long[] getPattern(int level) {
		// Out-of-range levels clamp to the ends: level 5 uses the strong effect and -1 the light
		// one.
		int effect = mEffects[Math.max(0, Math.min(mEffects.length - 1, level))];
		// Any negative id means no vibration at this level, and HapticLayer then plays nothing.
		if (effect < 0) {
			return null;
		}
		// Example: effect 81 with a delay of 0.25 s gives {250, 400}, that is 250 ms of waiting
		// and then 400 ms of vibration. Ids missing from the table vibrate for 50 ms.
		return new long[] { mDelay, EFFECT_LENGTHS.get(effect, DEFAULT_LENGTH) };
	}

	/** Vibration amplitude (1 to 255) of the strength. */
	int getAmplitude() {
		// Strength is scaled to 255 in integer steps: 7 gives 255, 3 gives 109 and 1 gives 36.
		// Zero or less is raised to 1, and anything above 7 is capped at 255.
		return Math.max(1, Math.min(255, mStrength * 255 / MAX_STRENGTH));
	}
}
