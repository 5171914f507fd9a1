/*
 * Checks the gramophone's record. Placing it starts the record, which stops on its own after
 * RECORD_DURATION; a tap then starts it again, and a second tap stops it early.
 */
package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gramophone plays a record when placed and on a tap, to its end or until a tap stops it. */
@RunWith(RobolectricTestRunner.class)
public class ItemGramophoneTest {

	@Test
	public void theRecordPlaysFromThePlacingToItsEndAndATapStartsOrStopsIt() {
		ItemHost pasture = new ItemHost();
		ItemGramophone gramophone = new ItemGramophone(pasture.scene, pasture.graphics);
		// Spawning alone starts the record; no tap is needed.
		ItemSprite sprite = pasture.spawn(200, 40, gramophone);
		assertTrue(gramophone.isPlaying());
		// the sheep within earshot meet it
		assertEquals(ItemGramophone.MUSIC_RADIUS, sprite.getRadius(), 0);

		// The extra tenth of a second makes sure the record has ended even if frames do not line
		// up with its end.
		ItemHost.run(sprite, ItemGramophone.RECORD_DURATION + 0.1f);
		assertFalse("the record is over", gramophone.isPlaying());

		// A tap on a silent gramophone starts the record again.
		MachineHost.tap(sprite);
		assertTrue(gramophone.isPlaying());
		ItemHost.run(sprite, 1);
		// A tap while the record plays, one second in, stops it before its end.
		MachineHost.tap(sprite);
		assertFalse(gramophone.isPlaying());
	}
}
