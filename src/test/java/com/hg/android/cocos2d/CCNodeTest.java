/*
 * Tests CCNode transforms, the ordering of children, and how scheduled selectors and actions
 * behave off stage. Each frame ticks the shared scheduler by 0.25 s, after setUp has rebuilt the
 * scheduler and its action manager. Counter is a node whose tick selector counts its calls, which
 * shows whether a selector ran in a given frame.
 */
package com.hg.android.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCNodeTest {

	/** A node with a selector that counts its calls. */
	public static class Counter extends CCNode {
		/**
		 * The number of tick calls so far, read directly by the tests.
		 */
		int ticks;

		public void tick(float dt) {
			ticks++;
		}
	}

	@Before
	public void setUp() {
		// content scale factor 1, and a fresh scheduler with its action manager
		CCDirector.sharedDirector();
		CCActionManager.sharedManager();
		CCActionManager.purgeSharedManager();
		CCScheduler.purgeSharedScheduler();
		CCActionManager.sharedManager();
	}

	private static void frame() {
		CCScheduler.sharedScheduler().tick(0.25f);
	}

	private static void assertPoint(float x, float y, CGGeometry.CGPoint p) {
		assertEquals(x, p.x, 0.001f);
		assertEquals(y, p.y, 0.001f);
	}

	@Test
	public void nodeToWorldAndBackHonoursAnchorScaleAndRotation() {
		// a scene-like root: scaled by half around its centre (100,50), its corner at the origin
		CCNode root = CCNode.node(CCNode.class);
		root.setIsRelativeAnchorPoint(false);
		root.setContentSize(200, 100);
		root.setAnchorPoint(0.5f, 0.5f);
		root.setScale(0.5f);
		CCNode parent = CCNode.node(CCNode.class);
		parent.setContentSize(40, 20);
		parent.setAnchorPoint(0.5f, 0.5f);
		parent.setPosition(100, 100);
		parent.setScale(2);
		parent.setRotation(90);
		root.addChild(parent);
		CCNode child = CCNode.node(CCNode.class);
		child.setPosition(10, 0);
		parent.addChild(child);

		// In root: (10,0) less the anchor (20,10), doubled, turned 90 degrees clockwise, moved to
		// (100,100) gives (80,120); halved around (100,50) that is (90,85).
		assertPoint(90, 85, child.convertToWorldSpace(CGGeometry.CGPointZero));
		// root's inverse undoes only the halving around (100, 50): (90, 85) becomes (80, 120).
		assertPoint(80, 120, root.convertToNodeSpace(CGGeometry.CGPointMake(90, 85)));
		// parent's inverse moves back from (100, 100) to (-20, 20), turns back to (-20, -20),
		// halves that to (-10, -10) and adds the anchor (20, 10) back, giving the child's position
		// (10, 0).
		assertPoint(10, 0, parent.convertToNodeSpace(CGGeometry.CGPointMake(90, 85)));
		// The child has no content size, so it has no anchor offset, and the point is its own
		// origin.
		assertPoint(0, 0, child.convertToNodeSpace(CGGeometry.CGPointMake(90, 85)));
	}

	@Test
	public void childrenStaySortedByZInOrderOfArrivalAndCleanupStopsARemovedChild() {
		CCNode parent = CCNode.node(CCNode.class);
		parent.onEnter();
		Counter a = CCNode.node(Counter.class), b = CCNode.node(Counter.class);
		Counter c = CCNode.node(Counter.class), d = CCNode.node(Counter.class);
		parent.addChild(a, 1);
		parent.addChild(b, -1);
		parent.addChild(c, 1, 7);
		parent.addChild(d, 0);
		// Sorted by ascending z, with a and c, both at z 1, kept in the order they were added:
		// b(-1), d(0), a(1), c(1).
		assertEquals(Arrays.asList(b, d, a, c), parent.children());
		parent.reorderChild(b, 1);
		// Moving b to z 1 places it after a and c, last among the equal z values.
		assertEquals(Arrays.asList(d, a, c, b), parent.children());

		for (Counter n : Arrays.asList(a, c)) {
			n.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 10, 10, 0));
			// With interval 0 the selector runs on every frame.
			n.schedule("tick", 0);
		}
		// In this first frame a and c each tick once and their moves start.
		frame();
		// without cleanup the child keeps its action and selector, paused off stage
		parent.removeChild(a, false);
		// c carries tag 7. With cleanup its action and selector are removed, which the counts
		// below show.
		parent.removeChildByTag(7, true);
		assertEquals(Arrays.asList(d, b), parent.children());
		assertNull(c.parent());
		assertFalse(c.isRunning());
		assertEquals(1, a.numberOfRunningActions());
		assertEquals(0, c.numberOfRunningActions());

		frame();
		// Neither node ticks in this frame: a is off stage and paused, and c was cleaned up.
		assertEquals(1, a.ticks);
		assertEquals(1, c.ticks);
		// Entering again resumes a's selector; c stays stopped, so its move never shifted it from
		// x = 0.
		a.onEnter();
		frame();
		assertEquals(2, a.ticks);
		assertEquals(1, c.ticks);
		assertEquals(0, c.position.x, 0);
	}

	@Test
	public void selectorsAndActionsWaitOffStageUntilTheNodeEnters() {
		Counter node = CCNode.node(Counter.class);
		node.schedule("tick", 0);
		node.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 4, 0));
		frame();
		// The node is not running yet, so the frame neither ticks it nor moves it.
		assertEquals(0, node.ticks);

		CCScene scene = CCNode.node(CCScene.class);
		scene.addChild(node);
		scene.onEnter();
		frame();
		frame();
		assertEquals(2, node.ticks);
		// Two frames: the move is at time 0 and then 0.25 of its 1 s, so 4 × 0.25 = 1.
		assertEquals(1, node.position.x, 0.001f);

		scene.onExit();
		frame();
		// onExit pauses the selector again, so the count stays at 2.
		assertEquals(2, node.ticks);
	}
}
