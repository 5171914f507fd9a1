package com.hg.cloudsandsheep.objects.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Job 27: the happy points that rise from happy sheep, as far as the pasture reaches them. */
@RunWith(RobolectricTestRunner.class)
public class HappyPointFxTest {

	@Test
	public void aHappySheepsStarRipensOverThePastureAndIsCollectedAsStars() {
		PastureScene scene = FxScene.create();
		// as a happy sheep's hop spawns it, 10 over the ground
		scene.spawnHappyPointOnWorld(200, 40, 10);
		HappyPointFx star = scene.getHappyStars().get(0);
		assertSame(scene, star.parent());
		assertFalse(star.isRipe());

		FxScene.run(star, 1.1f);
		assertTrue(star.isRipe());
		assertTrue(star.getHeight() > 45 + 25);
		// a ripe star waits for a while, where a bat may take it, then flies to the counter
		FxScene.run(star, 4f);
		assertFalse(star.isRipe());
		assertNull(star.getWorldPosition());
		assertEquals(0, scene.hud.getHappyPoints());
		FxScene.run(star, 1f);
		assertEquals(1, scene.hud.getHappyPoints());
		assertEquals(Arrays.asList(14), FxScene.successes(scene));
		assertTrue(scene.getHappyStars().isEmpty());
		assertNull(star.parent());
	}

	@Test
	public void aSavedStarHoversRipeWhereItWas() throws Exception {
		PastureScene scene = FxScene.create();
		scene.spawnHappyPointOnWorld(200, 40, 10);
		HappyPointFx star = scene.getHappyStars().get(0);
		FxScene.run(star, 1.1f);
		byte[] block = scene.writeHappyPointsBlock();
		scene.removeHappyPoint(star);
		star.removeFromParentAndCleanup(true);

		scene.readHappyPointsBlock(block);
		HappyPointFx loaded = scene.getHappyStars().get(0);
		assertSame(scene, loaded.parent());
		assertTrue(loaded.isRipe());
		assertEquals(1, loaded.getValue());
		assertEquals(star.getWorldPosition().x, loaded.getWorldPosition().x, 0f);
		assertEquals(star.getHeight(), loaded.getHeight(), 0f);
	}

	@Test
	public void aDissolvingStarIsWorthNothingAndFades() {
		PastureScene scene = FxScene.create();
		HappyPointFx star = HappyPointFx.createDisolvingStar(scene, (float) Math.PI / 2);
		star.spawnAtWorld(200, 40, 60, false, false, 1f);
		assertFalse(star.isRipe());
		FxScene.run(star, 0.5f);
		assertTrue(star.getHeight() > 70);
		assertTrue(star.opacity() < 255);
		FxScene.run(star, 0.6f);
		assertNull(star.parent());
		assertEquals(0, scene.hud.getHappyPoints());
		assertTrue(scene.getHappyStars().isEmpty());
	}
}
