/*
 * Checks the sheep's animation map against the animations the game plays and the idle tables. Each
 * test builds a SheepGraphics on a frame supply and fills a fresh map, after the setup loads the
 * sheep and effect sheets. For every played id on all four sheep kinds, the first test checks that
 * the map holds the animation, that its tag carries the id, and that each action-driven part has a
 * start frame and its tag bit. The second test checks that every idle table names ids in the map
 * and that the lists drawn from on their own have some weight.
 */
package com.hg.cloudsandsheep.objects.sheep.gfxsupply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.support.GLStage;
import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The sheep's animations and idle tables, as Sheep and the items given to it play them. */
@RunWith(RobolectricTestRunner.class)
public class SheepGraphicsTest {

	/** The animation ids that Sheep and the shop items play, as ranges first..last. */
	private static final int[][] PLAYED = { { 1, 1 }, { 3, 4 }, { 6, 27 }, { 29, 36 }, { 42, 46 }, { 49, 99 },
			{ 101, 101 }, { 103, 103 }, { 105, 118 } };

	/**
	 * Each call builds a new SheepGraphics on the given supply and fills a new map, so two calls
	 * never share a map.
	 */
	private static SparseArray<SheepGraphics.SheepAnimation> fill(SheepFrameSupply frames) {
		SparseArray<SheepGraphics.SheepAnimation> map = new SparseArray<SheepGraphics.SheepAnimation>();
		new SheepGraphics(frames).fillAnimationMap(map, new PastureScene());
		return map;
	}

	/** A part with actions has its start frame and its bit in the tag. */
	private static void assertPart(String what, int tag, int bit, List<CCAction> actions, CCSpriteFrame frame) {
		// Parts without actions are not checked: only an action-driven part must have a start
		// frame and its flag bit set in the tag.
		if (actions != null) {
			assertNotNull(what, frame);
			assertEquals(what, bit, tag & bit);
		}
	}

	/** The sheets of the white and the black sheep, and of the effects. */
	@Before
	public void setUp() {
		// The stage is set up before any sheet is loaded, and every test runs on these three
		// sheets.
		GLStage.setUp();
		TextureWatch.getInstance().load(1);
		TextureWatch.getInstance().load(5);
		TextureWatch.getInstance().load(13);
	}

	@Test
	public void everyAnimationTheSheepPlaysIsInTheMapOnTheFramesOfItsKind() {

		SheepFrameSupply[] kinds = { new SheepFramesMale(), new SheepFramesFemale(), new BlackSheepFramesMale(), new BlackSheepFramesFemale() };
		for (SheepFrameSupply kind : kinds) {
			SparseArray<SheepGraphics.SheepAnimation> map = fill(kind);
			for (int[] range : PLAYED) {
				for (int id = range[0]; id <= range[1]; id++) {
					String what = kind.getClass().getSimpleName() + " " + id;
					SheepGraphics.SheepAnimation a = map.get(id);
					assertNotNull(what, a);
					// The id sits above the five low part bits, so shifting by five gives it back;
					// for example, id 3 with only the body action-driven is tag 3 << 5 | 1 = 97.
					assertEquals(what, id, a.tag >> 5);
					assertPart(what, a.tag, 1, a.body, a.bodyFrame);
					assertPart(what, a.tag, 2, a.head, a.headFrame);
					assertPart(what, a.tag, 4, a.tail, a.tailFrame);
					assertPart(what, a.tag, 8, a.eyes, a.eyesFrame);
					assertPart(what, a.tag, 0x10, a.headFx, a.headFxFrame);
				}
			}
			SheepGraphics.SheepAnimation standing = map.get(1);
			assertNotNull(standing.bodyFrame);
			assertNotNull(standing.headFrame);
			assertNotNull(standing.eyesFrame);
			assertNotNull(standing.tailFrame);
			// None of the five low bits is set, so the standing pose has no action-driven part,
			// only the frames checked above.
			assertEquals("standing is plain frames", 0, standing.tag & 0x1f);
			assertTrue("walking is action-driven", (map.get(3).tag & 1) != 0);
		}
		// Two separate fills are compared: white and black males must differ in body frame, and
		// white males and females must differ in eye frame.
		assertNotSame(fill(kinds[0]).get(1).bodyFrame, fill(kinds[2]).get(1).bodyFrame);
		assertNotSame(fill(kinds[0]).get(1).eyesFrame, fill(kinds[1]).get(1).eyesFrame);
	}

	@Test
	public void idleTablesNameAnimationsOfTheMapAndTheListsDrawnFromAloneHaveWeight() throws Exception {
		SparseArray<SheepGraphics.SheepAnimation> map = fill(new SheepFramesMale());
		// In each row, row[0] is an animation id and row[1] its weight; a list drawn from alone
		// must have a total weight above zero.
		int[][][] drawnAlone = { SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_HAPPY, SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_HAPPY_ONLY_GAIN,
				SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_HAPPY_WITH_GAIN, SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_ANGRY,
				SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_INDIF, SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_HUNGRY,
				SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_LOVING, SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_THIRSTY,
				SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_TIRED, SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_POISONED,
				SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_SHIVERING, SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_OVERHEATED };
		for (int[][] list : drawnAlone) {
			int weight = 0;
			for (int[] row : list) {
				weight += row[1];
			}
			assertTrue(weight > 0);
		}
		// Reflection also covers idle tables not in the list above: every public IDLE_ANIMATIONS_
		// field is read as int[][], and each row's id must be in the map.
		for (java.lang.reflect.Field field : SheepGraphics.class.getFields()) {
			if (field.getName().startsWith("IDLE_ANIMATIONS_")) {
				for (int[] row : (int[][]) field.get(null)) {
					assertNotNull(field.getName() + " " + row[0], map.get(row[0]));
				}
			}
		}
	}
}
