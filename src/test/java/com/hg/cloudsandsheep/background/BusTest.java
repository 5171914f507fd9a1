/*
 * Builds a bus whose row, judging by the positions asserted below, runs from -100 to 200, and
 * steps it with large time slices. An update that goes past either end holds the bus at that end
 * and sets flipX to match, so it faces back the way it came.
 */
package com.hg.cloudsandsheep.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.TextureWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bus of scenario 15 drives to the end of its row, turns and drives back to the start. */
@RunWith(RobolectricTestRunner.class)
public class BusTest {

	@Test
	public void theBusTurnsAtBothEndsOfTheRow() {
		Host.start();
		TextureWatch.getInstance().load(20);
		Bus bus = new Bus(-100, 200, 1, new BackgroundLayer(null, new CCTypes.ccColor3B(0, 0, 0)));

		// A step of 20 takes the bus past the far end, so its position is held at exactly 200 and
		// the sprite is flipped.
		bus.update(20);
		assertEquals(200, bus.position.x, 0);
		assertTrue(bus.flipX());

		// One short step shows it already heading back. The next long step holds it at -100,
		// unflipped.
		bus.update(1);
		assertTrue(bus.position.x < 200);
		bus.update(20);
		assertEquals(-100, bus.position.x, 0);
		assertFalse(bus.flipX());
	}
}
