/*
 * Drives ComboAction by hand with startWithTarget and step, as an action manager would, to show
 * that each wrapped action moves its own node rather than the node the combo was started on. The
 * combo is done only when every part is done. A never-ending part keeps it running until stop, and
 * starting it again restarts every part from the nodes' current state.
 */
package com.hg.cloudsandsheep.cocos2dextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One action per target, stepped together, ended together. */
@RunWith(RobolectricTestRunner.class)
public class ComboActionTest {

	@Test
	public void eachActionRunsOnItsTargetUntilAllAreDone() {
		CCNode head = CCNode.node(CCNode.class);
		CCNode eye = CCNode.node(CCNode.class);
		eye.setVisible(false);
		ComboAction combo = ComboAction.actionWithTwo(ComboAction.class,
				head, CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 1f, 2f),
				eye, CCAction.action(CCActionInstant.CCShow.class));

		combo.startWithTarget(head);
		// A zero step already starts the instant CCShow, so the eye is visible before any time
		// passes.
		combo.step(0);
		assertTrue(eye.visible());
		combo.step(0.5f);
		// Half of a one-second scale from 1 to 2 gives 1.5.
		assertEquals(1.5f, head.scale(), 0.001f);
		assertFalse(combo.isDone());
		combo.step(0.5f);
		assertEquals(2f, head.scale(), 0.001f);
		assertTrue(combo.isDone());
	}

	@Test
	public void stopEndsEveryActionAndARunAgainStartsThemAnew() {
		CCNode body = CCNode.node(CCNode.class);
		CCNode tail = CCNode.node(CCNode.class);
		// The targets are given first, and setActions attaches the actions afterwards in the same
		// order as the targets.
		ComboAction walk = ComboAction.actionWithTargets(ComboAction.class, body, tail);
		walk.setActions(
				CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
						CCActionInterval.CCRotateBy.actionWithDuration(CCActionInterval.CCRotateBy.class, 1f, 90f)),
				CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 1f, 10f, 0f));

		walk.startWithTarget(body);
		walk.step(0);
		// 2.5 is well past the one-second move, so the tail stops at 10.
		walk.step(2.5f);
		assertEquals(10f, tail.position.x, 0.001f);
		assertFalse(walk.isDone());	// the loop never ends on its own

		// stop ends the endless loop as well, which is the only way it ends.
		walk.stop();
		assertTrue(walk.isDone());

		walk.startWithTarget(body);
		walk.step(0);
		walk.step(0.5f);
		// The move is relative, so restarting from 10 and stepping half its second adds 5, giving
		// 15.
		assertEquals(15f, tail.position.x, 0.001f);
	}
}
