/*
 * Checks GeneralTracker.getNextLightningRod and what a strike does to a rod. Two rods are placed
 * 150 apart; nearest-in-reach lookups are made from three points, and then a direct strike must
 * show the rod's glow and note a success.
 */
package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.scenes.GeneralTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A thunder cloud finds the nearest rod in its reach, and the struck rod glows. */
@RunWith(RobolectricTestRunner.class)
public class ItemLightningRodTest {

	@Test
	public void theCloudDrawsItsLightningToTheNearestRodInReach() {
		ItemHost pasture = new ItemHost();
		GeneralTracker tracker = new GeneralTracker(pasture.scene);
		ItemLightningRod near = new ItemLightningRod(pasture.graphics);
		ItemLightningRod far = new ItemLightningRod(pasture.graphics);
		pasture.spawn(150, 40, near);
		pasture.spawn(300, 40, far);

		// the reach a category-16 cloud looks within
		assertSame(near, tracker.getNextLightningRod(200, 45, 134.4f));
		assertSame(far, tracker.getNextLightningRod(260, 45, 134.4f));
		assertNull(tracker.getNextLightningRod(450, 45, 134.4f));

		// A direct strike must both show the glow and note one success.
		near.strikeByLightning();
		assertTrue(near.mGlow.visible());
		assertEquals(Arrays.asList(59), pasture.challenges.successes);
	}
}
