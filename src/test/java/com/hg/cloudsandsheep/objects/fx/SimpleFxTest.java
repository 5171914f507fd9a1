/*
 * Spawns effects through the scene's spawn methods, finds them again with FxScene.children and
 * runs each on its own. The one-shot dust and flare check depth and flipping, then time out.
 * Poison bubbles, water drops and exclamation marks are run under a wind speed of 20, set by
 * reflection, to check how they rise, land and drift and when each leaves the scene.
 */
package com.hg.cloudsandsheep.objects.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The sheep's effects on the pasture: they play, move and take themselves off the scene. */
@RunWith(RobolectricTestRunner.class)
public class SimpleFxTest {

	@Test
	public void aOneShotEffectPlaysItsFramesOnceBehindOrInFront() {
		PastureScene scene = FxScene.create();
		// the dust and the flare of a landing sheep
		scene.spawnSimpleFx(200, 40, -5f, true, 2, false, 1f);
		scene.spawnSimpleFx(200, 40, -5f, true, 3, true, 1f);
		SimpleFx dust = FxScene.children(scene, SimpleFx.class).get(0);
		SimpleFx flare = FxScene.children(scene, SimpleFx.class).get(1);
		// Both are spawned at y 40, so both sit near depth -40: the one spawned with false goes
		// one behind at -41 and the one with true one in front at -39.
		assertEquals(-41, dust.zOrder());
		assertEquals(-39, flare.zOrder());
		assertTrue(dust.flipX());
		// The dust lasts longer than 0.3 s and is gone by 0.45 s.
		FxScene.run(dust, 0.3f);
		assertSame(scene, dust.parent());
		FxScene.run(dust, 0.15f);
		assertNull(dust.parent());
	}

	@Test
	public void bubblesRiseDropsFallAndMarksPopUpAndDriftWithTheWind() {
		PastureScene scene = FxScene.create();
		ReflectionHelpers.setField(scene, "mWindSpeed", 20f);
		scene.spawnPoisonFx(200, 40, 30);
		scene.spawnWaterdropFx(200, 40, 30);
		scene.spawnExlamationFx(200, 40, 30, 15, 5f, 1);
		PoisonFx bubble = FxScene.children(scene, PoisonFx.class).get(0);
		WaterdropFx drop = FxScene.children(scene, WaterdropFx.class).get(0);
		ExclamationFx mark = FxScene.children(scene, ExclamationFx.class).get(0);

		FxScene.run(bubble, 1f);
		// After a second the bubble has risen above its start of 30, but no higher than its
		// mTopHeight, and is fading.
		assertTrue(bubble.mHeight > 30 && bubble.mHeight <= bubble.mTopHeight);
		assertTrue(bubble.opacity() < 255);
		FxScene.run(bubble, 0.25f);
		assertNull(bubble.parent());

		// 30 over the ground it lands within half a second
		FxScene.run(drop, 0.5f);
		assertNull(drop.parent());

		FxScene.run(mark, 1f);
		assertTrue(mark.mHeight > 30 + 40);
		// At wind 20 the mark drifts 20 in one second, from x 200 to 220, while rising more than
		// 40 above 30.
		assertEquals(220, mark.mWorldPosition.x, 0.5f);
		FxScene.run(mark, 0.55f);
		assertNull(mark.parent());
	}
}
