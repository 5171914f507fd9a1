/*
 * Builds a SheepAction from the wagging animation of the kind 2 sheep graphics and steps it on
 * three bare sprites. It checks which sprites change frame and when the action finishes, then
 * plays the same animation under a different tag.
 */
package com.hg.cloudsandsheep.objects.sheep;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.ItemHost;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A sheep animation plays on the parts its tag names, for as long as their actions run. */
@RunWith(RobolectricTestRunner.class)
public class SheepActionTest {

	@After
	public void tearDown() {
		SheepTest.offStage();
	}

	@Test
	public void onlyThePartsTheTagNamesAreAnimated() {
		ItemHost pasture = SheepTest.pasture();
		SparseArray<SheepGraphics.SheepAnimation> map = new SparseArray<SheepGraphics.SheepAnimation>();
		// Fills the sparse array with the animations of the kind 2 graphics; the test uses the one
		// stored at key 45.
		pasture.scene.requestSheepGraphics(2).fillAnimationMap(map, pasture.scene);
		// wagging: the tail has an action (tag bit 4), the head a frame only
		SheepGraphics.SheepAnimation wag = map.get(45);
		CCSprite head = CCSprite.spriteWithSpriteFrame(wag.headFrame);
		CCSprite tail = CCSprite.spriteWithSpriteFrame(wag.tailFrame);
		CCSprite other = CCSprite.spriteWithSpriteFrame(wag.headFrame);

		SheepAction action = play(wag, wag.tag, head, tail, other);
		// After half a second the tail has left its starting frame while the head still shows its
		// frame, and a further 1.1 seconds ends the action.
		action.step(0.5f);
		assertFalse(tail.isFrameDisplayed(wag.tailFrame));
		assertTrue(head.isFrameDisplayed(wag.headFrame));
		assertFalse(action.isDone());
		action.step(1.1f);
		assertTrue(action.isDone());

		// merged into a set whose tag has no tail bit, the wagging does not play
		tail.setDisplayFrame(wag.tailFrame);
		action = play(wag, 1 << 5, head, tail, other);
		action.step(0.5f);
		assertTrue(tail.isFrameDisplayed(wag.tailFrame));
		assertTrue(action.isDone());
	}

	private static SheepAction play(SheepGraphics.SheepAnimation animation, int tag, CCSprite head, CCSprite tail,
			CCSprite other) {
		// Sets the tag, the nodes and the action lists before startWithTarget, then steps by zero
		// so the action has run once before the test's own steps. The other sprite fills two of
		// the node slots.
		SheepAction action = new SheepAction();
		action.setTag(tag);
		action.setNodes(null, tail, head, other, other);
		action.setActionLists(animation);
		action.startWithTarget(head);
		action.step(0);
		return action;
	}
}
