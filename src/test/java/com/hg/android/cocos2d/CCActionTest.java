/*
 * Runs cocos2d actions on a running layer by ticking the shared scheduler, which steps the action
 * manager. It checks position, opacity and the number of running actions frame by frame. setUp
 * rebuilds the shared scheduler and action manager, and tearDown removes any actions left over.
 * The cases cover a sequence, repeat-forever carrying time past the end of each run, a copy
 * keeping its tag, and one node's action ending without disturbing another node.
 */
package com.hg.android.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCFadeTo;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCActionTest {

	@Before
	public void setUp() {
		// a fresh scheduler with its action manager, as CCNodeTest has: no node of an earlier test ticks
		CCActionManager.sharedManager();
		CCActionManager.purgeSharedManager();
		CCScheduler.purgeSharedScheduler();
	}

	@After
	public void tearDown() {
		CCActionManager.sharedManager().removeAllActions();
	}

	/** A running node: actions run at once instead of waiting for the node to enter the stage. */
	private static CCLayerColor runningLayer() {
		CCLayerColor layer = CCLayerColor.layerWithColor(CCLayerColor.class, new CCTypes.ccColor4B(255, 255, 255, 255), 10, 10);
		layer.onEnter();
		return layer;
	}

	/** Frames of the scheduler, which steps the action manager; the first step of an action is its time 0. */
	private static void frames(int count, float dt) {
		for (int i = 0; i < count; i++) {
			CCScheduler.sharedScheduler().tick(dt);
		}
	}

	@Test
	public void aSequenceOfMoveAndFadeEndsWhereAndWhenItShould() {
		CCLayerColor layer = runningLayer();
		layer.runAction(CCSequence.actions(
				CCMoveTo.actionWithDuration(CCMoveTo.class, 1, 100, 50),
				CCFadeTo.actionWithDuration(CCFadeTo.class, 0.5f, 0)));

		// The ticks land at times 0, 0.25, 0.5, 0.75 and 1, so the 1-second move has just ended at
		// (100, 50) and the fade has not yet changed the opacity of 255.
		frames(5, 0.25f);
		assertEquals(100, layer.position.x, 0.001f);
		assertEquals(50, layer.position.y, 0.001f);
		assertEquals(255, layer.opacity());

		frames(1, 0.25f);
		// The sixth tick puts the fade 0.25 s into its 0.5 s, half way from 255 to 0, which is
		// about 127.
		assertEquals(127, layer.opacity(), 1);
		assertEquals(1, layer.numberOfRunningActions());

		frames(1, 0.25f);
		// The seventh tick reaches the fade's full 0.5 s, so the opacity is 0 and the finished
		// sequence is removed.
		assertEquals(0, layer.opacity());
		assertEquals(0, layer.numberOfRunningActions());
	}

	@Test
	public void repeatForeverRestartsItsActionAndCarriesTheTimePastItsEnd() {
		CCLayerColor layer = runningLayer();
		layer.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 10, 0)));

		// 0, 0.3, 0.6, 0.9, then 1.2: the first run ends at 10 and the second is 0.2s in.
		frames(5, 0.3f);
		// 10 from the first run plus 0.2 of the next 10 gives 12.
		assertEquals(12, layer.position.x, 0.01f);

		frames(10, 0.3f);
		// After 15 ticks the elapsed time is 14 × 0.3 = 4.2 s, so the node has moved 42.
		// Repeat-forever never finishes, so one action is still running.
		assertEquals(42, layer.position.x, 0.01f);
		assertEquals(1, layer.numberOfRunningActions());
	}

	@Test
	public void aCopyKeepsTheTagAndDurationButIsNotStarted() {
		CCMoveBy move = CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 10, 0);
		move.setTag(3);
		CCLayerColor layer = runningLayer();
		// Only the copy runs, so the original never gets a target.
		layer.runAction((CCAction) move.copy());

		frames(4, 0.25f);
		// The ticks land at times 0 to 0.75 s, which is 0.75 of 10, or 7.5.
		assertEquals(7.5f, layer.position.x, 0.001f);
		assertNull(move.target());
		// The copy still carries tag 3, so the node can find it.
		assertNotNull(layer.getActionByTag(3));

		frames(1, 0.25f);
		// The fifth tick reaches 1 s, so the copy ends at 10 and is removed.
		assertEquals(10, layer.position.x, 0.001f);
		assertEquals(0, layer.numberOfRunningActions());
	}

	@Test
	public void aNodeWhoseLastActionEndsDoesNotMakeTheNextNodeSkipAFrame() {
		CCLayerColor first = runningLayer();
		CCLayerColor second = runningLayer();
		first.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 0.25f, 10, 0));
		second.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 10, 0));

		frames(5, 0.25f);
		// first ends on its second tick. second reaches 10 on the fifth tick only if the removal
		// of first's finished action does not make it miss a frame.
		assertEquals(10, first.position.x, 0.001f);
		assertEquals(10, second.position.x, 0.001f);
	}
}
