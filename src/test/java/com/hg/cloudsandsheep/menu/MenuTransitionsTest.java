/*
 * Walks the Back key through the menus on one started app. Help and profile are each opened by
 * tapping a main-menu touchable and closed by Back, and then the director's stack size is compared
 * with the count taken before. Finally Back on the menu is tried right after a touch, after a
 * pause, and again on the quit popup.
 */
package com.hg.cloudsandsheep.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.cloudsandsheep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Back in the menus (job 6): the help and the profile, pushed over the main menu, are popped off
 * again, so the director's stack is as before; on the main menu Back asks whether to quit, and a
 * key that comes right after a touch is not taken.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTransitionsTest {

	/**
	 * START and HELP are indices into the main menu's touchables list.
	 */
	private static final int START = 0;
	private static final int HELP = 1;

	@Test
	public void backLeavesTheHelpAndTheProfileAndOnTheMenuAsksWhetherToQuit() throws Exception {
		MenuHost m = MenuHost.startToMenu();
		int scenes = MenuHost.scenes();
		// Slot 0 gets a savegame before the profile scene opens.
		m.saveSlot(0, 0, 3);

		m.tapAndWait(m.menu().getTouchables().get(HELP));
		assertTrue(m.running() instanceof HelpMenuScreen);
		back(m);
		assertSame(m.menu(), m.running());
		// The menu's background must hang under the menu again after the help screen is closed.
		assertSame(m.menu(), m.menu().getBackground().parent());

		m.tapAndWait(m.menu().getTouchables().get(START));
		assertTrue(m.running() instanceof ProfileScene);
		back(m);
		assertSame(m.menu(), m.running());
		assertEquals(scenes, MenuHost.scenes());

		// The touch starts the window in which a Back key is not taken; 0.3 seconds of frames let
		// that window pass.
		m.host.tap(100, 100);
		m.host.key(KeyEvent.KEYCODE_BACK);
		assertSame("too soon after the touch", m.menu(), m.running());
		m.host.frames(0.3);
		m.host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(m.running() instanceof QuitGameScreen);
		assertTrue(m.screen().contains(m.host.activity.getString(R.string.main_menu_quit_question)));
		m.host.key(KeyEvent.KEYCODE_BACK);
		assertSame(m.menu(), m.running());
		assertFalse(m.host.activity.isFinishing());
	}

	/**
	 * Back, then the same framing as tapAndWait, so the transition it starts is over before the
	 * next check.
	 */
	private static void back(MenuHost m) {
		m.host.key(KeyEvent.KEYCODE_BACK);
		m.host.frames(MenuHost.TRANSITION);
		m.settle();
	}
}
