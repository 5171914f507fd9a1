/*
 * Builds a train and steps it through one crossing. It starts wholly left of the row's start and
 * moves right. An update that carries it past the end puts it back at that waiting spot, where it
 * stays for a while before a later update sets it moving again.
 */
package com.hg.cloudsandsheep.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.TextureWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The train of scenario 14 crosses its row from the start and, a while after it left, comes again. */
@RunWith(RobolectricTestRunner.class)
public class TrainTest {

	@Test
	public void theNextTrainComesInAtTheStartAfterAPause() {
		Host.start();
		TextureWatch.getInstance().load(19);
		Train train = new Train(0, 300, 1, new BackgroundLayer(null, new CCTypes.ccColor3B(0, 0, 0)));
		// The starting x is the waiting spot. Its right edge lying at or below 0 means the train
		// is off the row.
		float waiting = train.position.x;
		assertTrue(waiting + train.contentSize().width <= 0);

		train.update(1);
		assertTrue(train.position.x > waiting);

		// past the end of the row: back to the start, where it waits
		train.update(300);
		assertEquals(waiting, train.position.x, 0);
		// A further second after its return it still has not moved.
		train.update(1);
		assertEquals(waiting, train.position.x, 0);

		// After these further steps the pause is over, so the last step moves the train again.
		train.update(10);
		train.update(1);
		assertTrue(train.position.x > waiting);
	}
}
