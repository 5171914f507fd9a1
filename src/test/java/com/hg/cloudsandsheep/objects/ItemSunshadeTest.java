/*
 * Checks that an open sunshade shades the sheep below it and a closed one does not. After each
 * frame, the sheep's private shadow depth is read and then reset, and a tap toggles the shade
 * between closed and open.
 */
package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;

import com.hg.cloudsandsheep.objects.sheep.Sheep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The open sunshade shades the sheep below it; a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class ItemSunshadeTest {

	/**
	 * The reset to 0 means each check sees only what the last update set. Without it, a 1 left
	 * from before would survive closing the shade.
	 */
	private static int shade(Sheep sheep) {
		int depth = ReflectionHelpers.getField(sheep, "mShadowDepth");
		ReflectionHelpers.setField(sheep, "mShadowDepth", 0);
		return depth;
	}

	@Test
	public void theOpenShadeReachesTheSheepBelowItUntilItIsClosed() {
		ItemHost pasture = new ItemHost();
		ItemSprite sprite = pasture.spawn(200, 40, new ItemSunshade(pasture.graphics));
		// The sheep below stands 20 right of and 5 above the shade, inside its reach. The one
		// beside stands 80 right, outside it.
		Sheep below = MachineHost.sheepAt(pasture, 220, 45);
		Sheep beside = MachineHost.sheepAt(pasture, 280, 40);

		sprite.update(1 / 60f);
		assertEquals(1, shade(below));
		assertEquals(0, shade(beside));

		// Closing and reopening each show up after a single frame.
		MachineHost.tap(sprite);
		sprite.update(1 / 60f);
		assertEquals("closed", 0, shade(below));
		MachineHost.tap(sprite);
		sprite.update(1 / 60f);
		assertEquals("open again", 1, shade(below));
	}
}
