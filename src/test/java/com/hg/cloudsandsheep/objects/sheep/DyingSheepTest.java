/*
 * Drives a full game through the host. One sheep is named and given zero health, and frames run
 * until a tombstone appears. The goblet is then allowed and used, and the test checks its cost,
 * the flock size and the returned name.
 */
package com.hg.cloudsandsheep.objects.sheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ShopGuiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 26: a named sheep dies, gets a tomb and brings the dead sheep sign, and the goblet of life
 * brings it back.
 */
@RunWith(RobolectricTestRunner.class)
public class DyingSheepTest {

	private static final int GOBLET = 33;

	@Test
	public void aDeadNamedSheepGetsATombAndTheGobletBringsItBack() {
		Host host = Host.start();
		PastureScene scene = ShopGuiTest.toPasture(host);
		Sheep sheep = scene.getSheepList().get(0);
		int flock = scene.getSheepList().size();
		// named with the iron, and poisoned to death
		sheep.setName("Dolly");
		sheep.setNameVisible(true);
		sheep.mMind.mHealth = 0;
		// Runs at most 100 steps of 0.1 seconds, ten seconds in all, and stops as soon as a
		// tombstone is there.
		for (int i = 0; i < 100 && scene.getPastureTombstones().isEmpty(); i++) {
			host.frames(0.1);
		}
		assertFalse(scene.getSheepList().contains(sheep));
		assertEquals(1, scene.getPastureTombstones().size());
		assertTrue(scene.signManager.getSign(SignManager.SIGN_ID_DEAD_SHEEP).getState() != SignManager.SIGN_STATE_LOCKED);

		scene.flockPermissions.allowItem(GOBLET);
		int stars = scene.hud.getHappyPoints();
		ShopGuiTest.use(host, scene, GOBLET, 240, 60);
		// Gives the tomb up to five seconds to go.
		for (int i = 0; i < 50 && !scene.getPastureTombstones().isEmpty(); i++) {
			host.frames(0.1);
		}
		assertEquals(stars - 15, scene.hud.getHappyPoints());
		assertEquals(flock, scene.getSheepList().size());
		// The revived sheep is looked for last in the list, at index flock - 1.
		assertEquals("Dolly", scene.getSheepList().get(flock - 1).getName());
		assertTrue(scene.getPastureTombstones().isEmpty());
	}
}
