package com.hg.cloudsandsheep.scenes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.util.ReflectionHelpers.getField;

import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.menu.StatisticsScreen;
import com.hg.cloudsandsheep.objects.ItemHost;
import com.hg.cloudsandsheep.player.Progression;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Job 20: the statistics screen's counts, from the sheep tracker's counters and records. */
@RunWith(RobolectricTestRunner.class)
public class SheepTrackerTest {

	private final ItemHost pasture = Progression.pasture();
	private final PastureScene scene = pasture.scene;
	private final SheepTracker tracker = scene.sheepTracker;

	/** The number the digit sprites in the node show. */
	private static int shown(CCNode number) {
		int value = 0;
		ArrayList<CCSprite> digits = new ArrayList<CCSprite>();
		for (CCNode child : number.children()) {
			digits.add((CCSprite) child);
		}
		// laid out from the right, the last digit first
		for (int i = digits.size() - 1; i >= 0; i--) {
			for (int d = 0; d < 10; d++) {
				if (digits.get(i).isFrameDisplayed(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("score_" + d + ".png"))) {
					value = value * 10 + d;
				}
			}
		}
		return value;
	}

	/** A sheep's mood changes, as the sheep tell the tracker. */
	private void turnHappy() {
		tracker.removeIndifferentSheep();
		tracker.addHappySheep();
	}

	@Test
	public void theStatisticsScreenShowsTheMoodsOfTheFlock() {
		for (int i = 0; i < 4; i++) {
			pasture.sheep();
		}
		turnHappy();
		turnHappy();
		tracker.removeIndifferentSheep();
		tracker.addAngrySheep();
		TextureWatch.getInstance().load(17);

		StatisticsScreen screen = new StatisticsScreen(scene, false);
		screen.init();
		assertEquals(2, shown((CCNode) getField(screen, "mNumberHappy")));
		assertEquals(1, shown((CCNode) getField(screen, "mNumberNormal")));
		assertEquals(1, shown((CCNode) getField(screen, "mNumberAngry")));
		assertEquals(4, tracker.getFlockSize());
		assertEquals("a new sheep costs 5 and 2 for each sheep", 13, tracker.getPriceForNewSheep());
	}

	@Test
	public void theRecordsTakeTheChangesOfTenSecondsTogetherAndOutlastSaving() throws Exception {
		tracker.onBeginLevel();
		tracker.addIndifferentSheep();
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
