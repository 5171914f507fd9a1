/*
 * Spreads seeds through the scene's map generator, using a factory that builds each SeedProp with
 * a chosen type, then waters them and checks what the pasture holds. Watered flower seeds are
 * replaced by FlowerProps at the same spots, and each records a success with the challenge
 * controller. A tree seedling stays the same sprite and only turns solid.
 */
package com.hg.cloudsandsheep.objects.props;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.objects.ItemHost;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Seeds from the shop, spread by the map generator, grow once watered. */
@RunWith(RobolectricTestRunner.class)
public class SeedPropTest {

	/**
	 * Returns a copy of the pasture's props taken right after spreading, so later replacements on
	 * the scene do not change the list the tests compare against.
	 */
	private static ArrayList<PropSprite> spread(PastureScene scene, int type) {
		scene.getMapGenerator().spreadSeeds(300, 60, 80, sprite -> {
			SeedProp seed = new SeedProp(sprite, 5);
			seed.setType(type);
			return seed;
		}, 2);
		return new ArrayList<PropSprite>(Pasture.props(scene));
	}

	/** Two seconds of rain make flower seeds come up as flowers where they lay; each counts for flower power. */
	@Test
	public void wateredFlowerSeedsComeUpAsFlowers() {
		PastureScene scene = Pasture.create();
		ItemHost.Challenges challenges = new ItemHost.Challenges(scene);
		scene.challengeController = challenges;
		ArrayList<PropSprite> seeds = spread(scene, 1);
		assertEquals(2, seeds.size());
		for (PropSprite s : seeds) {
			// After one second of rain per seed the props are still the seeds themselves; the
			// second round below brings each seed to two seconds and turns it into a flower.
			s.prop.rain(1f);
			s.update(0.1f);
		}
		assertEquals(seeds, Pasture.props(scene));
		for (PropSprite s : seeds) {
			s.prop.rain(1f);
			s.update(0.1f);
		}
		ArrayList<PropSprite> plants = Pasture.props(scene);
		assertEquals(2, plants.size());
		for (int i = 0; i < 2; i++) {
			assertTrue(plants.get(i).prop instanceof FlowerProp);
			assertEquals(seeds.get(i).getWorldPosition().x, plants.get(i).getWorldPosition().x, 0f);
			assertFalse(plants.contains(seeds.get(i)));
		}
		assertEquals(Arrays.asList(9, 9), challenges.successes);
	}

	/** A tree seedling grows in place into a tree that sheep walk around. */
	@Test
	public void aWateredSeedlingBecomesItsTree() {
		PastureScene scene = Pasture.create();
		PropSprite seedling = spread(scene, 3).get(0);
		assertFalse(seedling.isSolid());
		seedling.prop.rain(2f);
		seedling.update(0.1f);
		assertTrue(Pasture.props(scene).contains(seedling));
		assertTrue(seedling.isSolid());
	}
}
