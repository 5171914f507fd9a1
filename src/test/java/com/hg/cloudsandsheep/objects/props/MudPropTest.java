/*
 * Follows a puddle from its creation to drying out. A SignManager subclass records the ids of
 * solved signs, and a Challenges object records successes. The test rains on the puddle in 1/60 s
 * steps before and after large puddles are permitted. A drink solves a further sign, and updates
 * then dry the puddle until it leaves the prop list.
 */
package com.hg.cloudsandsheep.objects.props;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.objects.ItemHost;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The puddles that rain leaves: they grow with rain, the sheep drink them, they dry out. */
@RunWith(RobolectricTestRunner.class)
public class MudPropTest {

	@Test
	public void rainMakesAPuddleGrowLargeOnceAllowedAndItDriesAway() {
		PastureScene scene = Pasture.create();
		scene.challengeController = new ItemHost.Challenges(scene);
		final ArrayList<Integer> solved = new ArrayList<Integer>();
		// solveSign is overridden to only record the id, so solving shows up in the list and has
		// no other effect.
		scene.signManager = new SignManager(scene) {
			@Override
			public void solveSign(int signId, float x, float y, float z) {
				solved.add(signId);
			}
		};
		// as a rain cloud leaves it
		PropSprite sprite = new PropSprite(scene);
		MudProp mud = new MudProp(sprite);
		sprite.spawnAt(200, 60, mud);
		mud.rain(-1f);
		scene.addProp(sprite);
		// Adding the puddle solves one sign at once, before any rain or drinking.
		assertEquals(Arrays.asList(6), solved);
		assertFalse(sprite.isSolid());
		float small = sprite.contentSize().width;

		// Ten seconds of rain grow the sprite, but keep the water below 60 while large puddles are
		// not permitted.
		for (int i = 0; i < 10 * 60; i++) {
			mud.rain(1 / 60f);
		}
		assertTrue(mud.getWaterSupply() < 60f);
		assertTrue(sprite.contentSize().width > small);
		scene.flockPermissions.setPermissionLargePuddles(true);
		// With the permission granted, two more seconds of rain earn one challenge success.
		for (int i = 0; i < 2 * 60; i++) {
			mud.rain(1 / 60f);
		}
		assertEquals(Arrays.asList(4), ((ItemHost.Challenges) scene.challengeController).successes);

		// a sheep drinks most of it, which solves the thirsty sheep sign; the sun dries the rest
		mud.consume(7f);
		assertEquals(Arrays.asList(6, 8), solved);
		// Updates run until the sprite leaves its parent, capped at 30 seconds of frames.
		for (int i = 0; i < 30 * 60 && sprite.parent() != null; i++) {
			sprite.update(1 / 60f);
		}
		assertFalse(Pasture.props(scene).contains(sprite));
	}
}
