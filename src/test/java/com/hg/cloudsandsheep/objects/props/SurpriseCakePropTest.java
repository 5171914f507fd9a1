/*
 * Builds a surprise cake on a prop sprite spawned at (200, 60), then checks its depth, its size,
 * how its flame answers rain and lightning, and that it gives no food yet.
 */
package com.hg.cloudsandsheep.objects.props;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 34 as far as the pasture reaches it (the shop and the sheep hiding in the cake come later):
 * the surprise cake on its sprite, under the weather.
 */
@RunWith(RobolectricTestRunner.class)
public class SurpriseCakePropTest {

	@Test
	public void theCakeStandsBehindItsSheepAndItsFlameFollowsTheWeather() {
		PastureScene scene = Pasture.create();
		PropSprite sprite = new PropSprite(scene);
		SurpriseCakeProp cake = new SurpriseCakeProp(scene.itemFrameSupply, sprite, 350f);
		// Spawned at y 60, so its base z order is -60, which the assertion below shifts by
		// DEPTH_OFFSET.
		sprite.spawnAt(200, 60, cake);
		scene.addProp(sprite);
		// a sheep let out one unit behind the cake, at z -61, is drawn in front of it
		assertEquals(-60 + SurpriseCakeProp.DEPTH_OFFSET, sprite.zOrder());
		assertEquals(50f, sprite.getRadius(), 0f);
		assertEquals(50f, sprite.contentSize().width, 0f);

		CCNode flame = null;
		// Picks out the flame as the child drawn at z order 21; if several children share that
		// order, the last one wins.
		for (CCNode child : sprite.children()) {
			if (child.zOrder() == 21) {
				flame = child;
			}
		}
		// the clouds' rain comes a frame at a time, a second of it puts the flame out
		for (int i = 0; i < 70; i++) {
			// Seventy rain steps of 1/60 add up to about 1.17 seconds, a little over the second
			// that puts the flame out.
			sprite.prop.rain(1f / 60f);
		}
		assertFalse(flame.visible());
		assertTrue(cake.getBenefitsFromLightning());
		sprite.strikeByLightning(1, 3, 1);
		assertTrue(flame.visible());

		// nothing is eaten before a sheep has come out of it
		sprite.prop.consume(5f);
		assertEquals(350f, sprite.prop.getFoodSupply(), 0f);
	}
}
