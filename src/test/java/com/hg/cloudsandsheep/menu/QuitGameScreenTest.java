/*
 * Opens the quit popup with Back straight after startToMenu, then presses its buttons. OK must
 * leave the activity finishing, cancel must bring back the main menu, and a press moved off OK
 * before release must change nothing. The first two go through tapAndWait; the third sends the raw
 * touch events itself.
 */
package com.hg.cloudsandsheep.menu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The quit popup's buttons: OK ends the activity, cancel returns, a press dragged off does nothing. */
@RunWith(RobolectricTestRunner.class)
public class QuitGameScreenTest {

	private static MenuHost startToQuitPopup() {
		MenuHost m = MenuHost.startToMenu();
		// No touch came before, so the first Back is taken and the popup runs at once, without
		// frames.
		m.host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(m.running() instanceof QuitGameScreen);
		return m;
	}

	@Test
	public void okClosesTheActivity() {
		MenuHost m = startToQuitPopup();

		m.tapAndWait(MenuHost.find(m.running(), m.menu().getMenuGraphics().getPauseButtonOk()));

		assertTrue(m.host.activity.isFinishing());
	}

	@Test
	public void cancelReturnsToTheMenu() {
		MenuHost m = startToQuitPopup();

		m.tapAndWait(MenuHost.find(m.running(), m.menu().getMenuGraphics().getPauseButtonCancel()));

		assertSame(m.menu(), m.running());
		assertFalse(m.host.activity.isFinishing());
	}

	@Test
	public void aPressDraggedOffTheButtonDoesNothing() {
		MenuHost m = startToQuitPopup();
		CCSprite ok = MenuHost.find(m.running(), m.menu().getMenuGraphics().getPauseButtonOk());
		// This is the same middle-of-node point that MenuHost.tap computes, kept here so the move
		// and the release can be placed around it.
		CGGeometry.CGPoint p = ok.convertToWorldSpace(CGGeometry.CGPointMake(
				ok.contentSize().width * 0.5f, ok.contentSize().height * 0.5f));
		float y = CCDirector.sharedDirector().winSize().height - p.y;

		// All three events share one down time, so they form one gesture.
		long down = SystemClock.uptimeMillis();
		m.host.touch(MotionEvent.ACTION_DOWN, p.x, y, down);
		m.host.frame();
		// The move goes 40 points up the screen, off the button.
		m.host.touch(MotionEvent.ACTION_MOVE, p.x, y - 40, down);
		m.host.frame();
		// The release is back over the button, yet the press was already lost by the move.
		m.host.touch(MotionEvent.ACTION_UP, p.x, y, down);
		// Frames as long as a transition, so a transition started by the release would show in the
		// running scene.
		m.host.frames(MenuHost.TRANSITION);

		assertTrue(m.running() instanceof QuitGameScreen);
		assertFalse(m.host.activity.isFinishing());
	}
}
