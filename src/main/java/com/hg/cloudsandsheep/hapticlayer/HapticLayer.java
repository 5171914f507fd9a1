/*
 * A lazily created singleton that HapticPlayer.play and stop call into. setMain must run first,
 * since play does nothing without MainGroup and the vibrator. play turns a player's pattern and
 * amplitude into one vibrator call and remembers that player, and stop and cancel end it. play,
 * stop and cancel are synchronized, so effects started from several threads share one consistent
 * current player.
 */
package com.hg.cloudsandsheep.hapticlayer;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.hg.cloudsandsheep.MainGroup;

/**
 * Haptic feedback facade: the default button buzz and the life cycle of the vibration device.
 * Effects play only while the player has vibration on (MainGroup.hasVibration), at the level
 * chosen in the options, and not while the app is paused.
 */
public class HapticLayer {

	/** Whether this build offers haptic feedback at all. */
	public static final boolean BUILD_HAS_HAPTICS = true;

	/** The buzz of a pressed button: a short click at every level. */
	private static final HapticPlayer DEFAULT_BUTTON = HapticPlayer.createWithEffectId(26, 26, 26, 3, 0f);

	private static HapticLayer sInstance = null;

	private MainGroup mMain;

	private Vibrator mVibrator;

	private boolean mPaused = false;

	/** The player whose effect runs now, so that its stop() can end it. */
	private HapticPlayer mCurrentPlayer = null;

	public static HapticLayer getInstance() {
		if (sInstance == null) {
			sInstance = new HapticLayer();
		}
		return sInstance;
	}

	public void setMain(MainGroup main) {
		mMain = main;
		mVibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void playDefaultButton() {
		DEFAULT_BUTTON.play();
	}

	/** The app goes to the background: the running effect ends and no new one starts. */
	public void pause() {
		mPaused = true;
		cancel();
	}

	public void resume() {
		mPaused = false;
	}

	/** Vibration was switched off: the running effect ends. */
	public void close() {
		cancel();
	}

	/** Plays the player's effect for the chosen vibration level, if vibration is wanted now. */
	synchronized void play(HapticPlayer player) {
		// These are checked on every call, because the player can switch vibration off and the app
		// can pause at any time.
		if (!BUILD_HAS_HAPTICS || mMain == null || mVibrator == null || mPaused || !mMain.hasVibration()) {
			return;
		}
		long[] pattern = player.getPattern(mMain.getVibrationLevel());
		if (pattern == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The first segment, the delay, is silent at amplitude 0 and the second runs at the
			// player's strength; -1 plays the waveform once.
			int[] amplitudes = { 0, player.getAmplitude() };
			mVibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, -1));
		} else {
			// Before Android O the same timings are used without an amplitude, so every strength
			// vibrates alike.
			mVibrator.vibrate(pattern, -1);
		}
		// Remembered so that a later stop() from this player ends it, while a stop() from an older
		// player does nothing.
		mCurrentPlayer = player;
	}

	/** Ends the player's effect if it is the one running. */
	synchronized void stop(HapticPlayer player) {
		if (player == mCurrentPlayer) {
			cancel();
		}
	}

	private synchronized void cancel() {
		// The vibrator is cancelled only when an effect of this layer is current, but the current
		// player is always cleared.
		if (mVibrator != null && mCurrentPlayer != null) {
			mVibrator.cancel();
		}
		mCurrentPlayer = null;
	}
}
