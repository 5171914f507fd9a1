/*
 * Binds HapticLayer to a MainGroup activity and sets that activity's vibration switch and level by
 * reflection, so each test picks them directly. As used here, the first three arguments of
 * createWithEffectId are the effects for levels 0 to 2, with -1 for none, and the last is the
 * delay in seconds. The vibrator shadow shows the pattern sent, whether it runs and whether it was
 * cancelled.
 */
package com.hg.cloudsandsheep.hapticlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.hg.android.cocos2d.support.GLSurfaceView;
import com.hg.cloudsandsheep.MainGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

/** Haptic effects: the effect of the chosen vibration level, and what ends or blocks it. */
@RunWith(RobolectricTestRunner.class)
public class HapticPlayerTest {

	private MainGroup mMain;
	private ShadowVibrator mVibrator;

	@Before
	public void setUp() {
		mMain = Robolectric.buildActivity(MainGroup.class).get();
		// MainGroup reports vibration only once its GL view exists
		ReflectionHelpers.setField(mMain, "mGlView", new GLSurfaceView(mMain, null));
		// The layer is bound to this activity and resumed, since nothing plays while it is paused.
		HapticLayer.getInstance().setMain(mMain);
		HapticLayer.getInstance().resume();
		mVibrator = shadowOf((Vibrator) mMain.getSystemService(Context.VIBRATOR_SERVICE));
	}

	/**
	 * These writes go straight into MainGroup's private fields, as if the options had been saved.
	 */
	private void setVibration(boolean on, int level) {
		ReflectionHelpers.setField(mMain, "mVibration", on);
		ReflectionHelpers.setField(mMain, "mVibrationLevel", level);
	}

	@Test
	public void effectOfTheChosenLevelPlaysAfterItsDelay() {
		HapticPlayer player = HapticPlayer.createWithEffectId(26, 12, 81, 7, 0.5f);

		setVibration(true, 0);
		player.play();
		assertTrue(mVibrator.isVibrating());
		// The 0.5-second delay becomes a 500 ms wait before the level-0 effect's 20 ms.
		assertArrayEquals(new long[] { 500, 20 }, mVibrator.getPattern());

		setVibration(true, 2);
		player.play();
		// At level 2 the same player sends that level's effect with the same delay.
		assertArrayEquals(new long[] { 500, 400 }, mVibrator.getPattern());
	}

	@Test
	public void nothingPlaysWithoutAnEffectAtTheLevelWithVibrationOffOrWhilePaused() {
		setVibration(true, 0);
		// -1 for level 0 means there is no effect, so nothing vibrates.
		HapticPlayer.createWithEffectId(-1, 26, 8, 5, 0f).play();
		assertFalse(mVibrator.isVibrating());

		// With vibration off, even the default button effect is not sent.
		setVibration(false, 1);
		HapticLayer.getInstance().playDefaultButton();
		assertFalse(mVibrator.isVibrating());

		setVibration(true, 1);
		// While the layer is paused nothing plays. After resume the same call vibrates.
		HapticLayer.getInstance().pause();
		HapticLayer.getInstance().playDefaultButton();
		assertFalse(mVibrator.isVibrating());
		HapticLayer.getInstance().resume();
		HapticLayer.getInstance().playDefaultButton();
		assertTrue(mVibrator.isVibrating());
	}

	@Test
	public void stopPauseAndCloseEndTheRunningEffect() {
		setVibration(true, 2);
		HapticPlayer warning = HapticPlayer.createWithEffectId(-1, -1, 108, 2, 0f);
		warning.play();
		// stop cancels the running vibration.
		warning.stop();
		assertTrue(mVibrator.isCancelled());

		warning.play();
		assertTrue(mVibrator.isVibrating());
		// pause also ends an effect that is already playing.
		HapticLayer.getInstance().pause();
		assertFalse(mVibrator.isVibrating());

		HapticLayer.getInstance().resume();
		warning.play();
		// close ends a running effect as well.
		HapticLayer.getInstance().close();
		assertFalse(mVibrator.isVibrating());
	}
}
