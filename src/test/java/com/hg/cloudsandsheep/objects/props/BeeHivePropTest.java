/*
 * Tests the bee hive prop as the shop would place it. addProp gives the hive its id and releases
 * two bees, which only start guarding after their first update. A tap while they guard sends out
 * one extra swarm, and returnScaredBees brings the guard back. The honey supply grows with refill
 * up to a cap and shrinks with consume.
 */
package com.hg.cloudsandsheep.objects.props;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.specials.HiveBees;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Job 34, the bees: the shop's bee hive on the pasture and its bees. */
@RunWith(RobolectricTestRunner.class)
public class BeeHivePropTest {

	/**
	 * Every HiveBees among the scene's pasture objects is counted, guarding or scared, so a swarm
	 * shows up as one more.
	 */
	private static ArrayList<HiveBees> bees(PastureScene scene) {
		ArrayList<HiveBees> bees = new ArrayList<HiveBees>();
		for (IPastureObject o : scene.getPastureObjects()) {
			if (o instanceof HiveBees) {
				bees.add((HiveBees) o);
			}
		}
		return bees;
	}

	@Test
	public void aNewHiveSendsItsBeesOutAndATapScaresASwarmAway() {
		PastureScene scene = Pasture.create();
		// as the shop places it
		PropSprite sprite = new PropSprite(scene);
		BeeHiveProp hive = new BeeHiveProp(scene.itemFrameSupply, sprite);
		sprite.spawnAt(200, 60, hive);
		scene.addProp(sprite);
		// The first hive added to a fresh pasture gets id 1, and the scene finds its sprite by
		// that id.
		assertEquals(1, hive.getHiveId());
		assertSame(sprite, scene.getBeeHiveById(1));
		assertEquals(2, bees(scene).size());
		// the bees find their hive at their first update; then they guard it
		assertFalse(hive.isProtectedByBees());
		// Each bee gets one 1/60 s update, which is when it finds its hive and starts guarding.
		for (HiveBees b : bees(scene)) {
			b.update(1 / 60f);
		}
		assertTrue(hive.isProtectedByBees());

		// The tap returns false, so it does not consume the touch, and it adds a third HiveBees
		// object while the guard is off.
		assertFalse(sprite.onTap(200, 80));
		assertEquals(3, bees(scene).size());
		assertFalse(hive.isProtectedByBees());
		// no second swarm while one is out
		sprite.onTap(200, 80);
		assertEquals(3, bees(scene).size());
		hive.returnScaredBees();
		assertTrue(hive.isProtectedByBees());
	}

	@Test
	public void theBeesBringHoneyAndTheSheepEatIt() {
		PastureScene scene = Pasture.create();
		PropSprite sprite = new PropSprite(scene);
		BeeHiveProp hive = new BeeHiveProp(scene.itemFrameSupply, sprite);
		sprite.spawnAt(200, 60, hive);
		scene.addProp(sprite);
		float honey = hive.getFoodSupply();
		hive.refill(1f);
		assertTrue(hive.getFoodSupply() > honey);
		// Eleven refills of 1 in all leave the supply at exactly 100, so it cannot go above that.
		for (int i = 0; i < 10; i++) {
			hive.refill(1f);
		}
		assertEquals(100f, hive.getFoodSupply(), 0f);
		// unguarded, the honey is free to eat
		hive.consume(1f);
		assertTrue(hive.getFoodSupply() < 100f);
		// Eating honey sends no new swarm; the count stays at the first two bees.
		assertEquals(2, bees(scene).size());
	}
}
