/*
 * Feeds mood changes to the SheepTracker of a Progression pasture while setting the scene's level
 * time by hand. It then checks how the changes are grouped into records and that the records
 * survive writeBlock and readBlock.
 */
package com.hg.cloudsandsheep.scenes;

import static org.junit.Assert.assertEquals;

import com.hg.cloudsandsheep.objects.ItemHost;
import com.hg.cloudsandsheep.player.Progression;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Job 20: the sheep tracker's records, that the statistics screen's chart shows. */
@RunWith(RobolectricTestRunner.class)
public class SheepTrackerTest {

	private final ItemHost pasture = Progression.pasture();
	private final PastureScene scene = pasture.scene;
	private final SheepTracker tracker = scene.sheepTracker;

	/** A sheep's mood changes, as the sheep tell the tracker. */
	private void turnHappy() {
		tracker.removeIndifferentSheep();
		tracker.addHappySheep();
	}

	@Test
	public void theRecordsTakeTheChangesOfTenSecondsTogetherAndOutlastSaving() throws Exception {
		tracker.onBeginLevel();
		tracker.addIndifferentSheep();
		// The change at time 2 joins the first record, begun at 0. The angry sheep at 12 opens a
		// second record, and the changes at 15 join it, giving 3 sheep, 2 of them happy.
		scene.mTimeInLevel = 2;
		turnHappy();
		scene.mTimeInLevel = 12;
		tracker.addAngrySheep();
		scene.mTimeInLevel = 15;
		tracker.addIndifferentSheep();
		turnHappy();
		ArrayList<SheepTracker.InfoStruct> records = tracker.getStatistics();
		assertEquals(2, records.size());
		assertEquals(1, records.get(0).happy);
		assertEquals(12, records.get(1).time, 0);
		assertEquals(3, records.get(1).total);
		assertEquals(2, records.get(1).happy);
		byte[] block = tracker.writeBlock();

		// The block is loaded at scene time 100, and a change at 110 then makes a third record
		// stamped 25, not 110, while the saved records stay as they were.
		scene.mTimeInLevel = 100;
		SheepTracker loaded = new SheepTracker(scene);
		loaded.readBlock(block);
		scene.mTimeInLevel = 110;
		loaded.addAngrySheep();
		records = loaded.getStatistics();
		assertEquals(3, records.size());
		assertEquals(25, records.get(2).time, 0);
		assertEquals(2, records.get(1).happy);
	}
}
