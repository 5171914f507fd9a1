/*
 * Holds a Shadow over three sheep bodies and a watered flower on a bare pasture. The bodies sit at
 * x 400, 480 and 700. The test updates the shadow first without rain and then with rain, and reads
 * what each body logged and how much rain the flower received. It ends by checking that the shadow
 * leaves its layer on disappear and rejoins it on the next updatePosition.
 */
package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.scenes.BarePasture;
import com.hg.cloudsandsheep.scenes.Body;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Job 24, a cloud held over the flock: its shadow shades the sheep below it, and while it rains
 * it wets them and waters the props, as Cloud moves the shadow and switches its rain.
 */
@RunWith(RobolectricTestRunner.class)
public class ShadowTest {

	@Test
	public void aRainingCloudWetsTheSheepAndWatersThePropsBelowIt() {
		PastureScene scene = BarePasture.make(480, 320, 1000);
		CollisionChecker ground = scene.collisionCheckerGround;
		Body under = new Body(0, 0, 20).at(ground, 400, 50, PastureScene.LAYER_SHEEP);
		Body edge = new Body(0, 0, 20).at(ground, 480, 50, PastureScene.LAYER_SHEEP);
		Body dry = new Body(0, 0, 20).at(ground, 700, 50, PastureScene.LAYER_SHEEP);
		// A one-element array lets the anonymous prop add to a total the test can read.
		final float[] water = new float[1];
		PropSprite flower = new PropSprite(scene);
		flower.prop = new ProtoProp(flower, false) {
			@Override
			public void rain(float amount) {
				water[0] += amount;
			}
		};
		flower.mWorldPosition.set(380, 55);
		flower.mRadius = 10;
		// The flower is registered in the props layer, so the shadow finds it through the ground
		// checker just as it finds the sheep.
		ground.positionUpdate(flower, CollisionChecker.JUST_SPAWNED, PastureScene.LAYER_PROPS);

		Shadow shadow = new Shadow(scene, 70);
		// Placing the shadow is enough to attach it to the scene's shadow layer, with no update
		// needed.
		shadow.updatePosition(400, 50);
		assertSame(scene.shadowLayer, shadow.parent());
		// With rain off, one update shades the sheep below but sends no water to the flower.
		shadow.update(0.5f);
		// Each Body logs one entry per shadow update it receives; the body at 700 lies outside the
		// shadow and logs none.
		assertEquals(Arrays.asList("1 false 1.00 -1"), under.ticks);
		assertEquals(0, water[0], 0);

		shadow.setRain(true);
		shadow.update(0.5f);
		assertEquals("1 true 1.00 -1", under.ticks.get(1));
		// the rain covers the left quarter of the sheep at the shadow's right edge
		assertEquals(Arrays.asList("1 false 0.25 1", "1 true 0.25 1"), edge.ticks);
		assertTrue(dry.ticks.isEmpty());
		// Only the single 0.5 s rainy update reached the flower, so its rain calls add up to 0.5.
		assertEquals(0.5f, water[0], 0);

		// disappear detaches the shadow; a later updatePosition attaches it to the shadow layer
		// again.
		shadow.disappear();
		assertNull(shadow.parent());
		shadow.updatePosition(700, 50);
		assertSame(scene.shadowLayer, shadow.parent());
	}
}
