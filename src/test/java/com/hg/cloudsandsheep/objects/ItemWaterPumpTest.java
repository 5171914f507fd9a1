/*
 * Checks a water pump item on a pasture assembled by hand. The scene gets a props list, mushroom
 * spawner, sign manager and flock permissions before the pump is spawned at x 200, and
 * MachineHost.tap drives each push. The first push must create exactly one MudProp near the spout,
 * and later pushes must reuse it. Running the sprite afterwards refills the emptied pump.
 */
package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.objects.props.MudProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.player.FlockPermissions;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.MushroomSpawner;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The pump pours its water into a puddle at its spout, until it is empty; it fills up again. */
@RunWith(RobolectricTestRunner.class)
public class ItemWaterPumpTest {

	@Test
	public void eachPushPoursIntoThePuddleAtTheSpoutUntilThePumpIsEmpty() {
		ItemHost pasture = new ItemHost();
		ArrayList<PropSprite> props = new ArrayList<PropSprite>();
		// ItemHost.set puts this list into the scene's mProps field, so the test reads the same
		// list the pump's puddle is added to.
		ItemHost.set(pasture.scene, PastureScene.class, "mProps", props);
		pasture.scene.mushroomSpawner = new MushroomSpawner(pasture.scene);
		pasture.scene.signManager = new SignManager(pasture.scene);
		pasture.scene.flockPermissions = new FlockPermissions(pasture.scene);
		ItemWaterPump pump = new ItemWaterPump(pasture.graphics);
		ItemSprite sprite = pasture.spawn(200, 40, pump);

		MachineHost.tap(sprite);
		assertEquals(1, props.size());
		PropSprite puddle = props.get(0);
		assertTrue(puddle.prop instanceof MudProp);
		// The puddle must lie within PUDDLE_REACH of x 220, which is 20 to the right of the pump.
		assertEquals(220, puddle.getWorldPosition().x, ItemWaterPump.PUDDLE_REACH);

		// the same puddle gets the next pushes
		MachineHost.tap(sprite);
		MachineHost.tap(sprite);
		assertEquals(1, props.size());
		// Three pushes in all empty a full pump, so the fourth push finds mWater already at zero
		// and leaves it there.
		assertEquals(0, pump.mWater, 0);
		MachineHost.tap(sprite);
		assertEquals("an empty push", 0, pump.mWater, 0);

		// Running for 1 / REFILL_PER_SECOND seconds should refill exactly one unit, within 0.05.
		ItemHost.run(sprite, 1 / ItemWaterPump.REFILL_PER_SECOND);
		assertEquals(1, pump.mWater, 0.05f);
	}
}
