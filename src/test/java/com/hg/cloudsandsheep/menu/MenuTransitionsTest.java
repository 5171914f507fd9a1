package com.hg.cloudsandsheep.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Back from help and profile (job 6): the menu scenes are pushed over the main menu, and the ways
 * back pop them off again, so the director's stack is as before.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTransitionsTest {

	private static final int START = 0;
	private static final int HELP = 1;

	@Test
	public void backFromTheProfilePopsBackToTheMenu() throws Exception {
		MenuHost m = MenuHost.startToMenu();
		int scenes = MenuHost.scenes();
		m.saveSlot(0, 0, 3);
		m.tapAndWait(m.menu().getTouchables().get(START));
		assertTrue(m.running() instanceof ProfileScene);

		m.host.key(KeyEvent.KEYCODE_BACK);
		m.host.frames(MenuHost.TRANSITION);
		m.settle();
		assertSame(m.menu(), m.running());
		assertEquals(scenes, MenuHost.scenes());
	}

	@Test
	public void backFromTheHelpPopsBackToTheMenu() throws Exception {
		MenuHost m = MenuHost.startToMenu();
		int scenes = MenuHost.scenes();
		m.tapAndWait(m.menu().getTouchables().get(HELP));

		m.host.key(KeyEvent.KEYCODE_BACK);
		m.host.frames(MenuHost.TRANSITION);
		m.settle();
		assertSame(m.menu(), m.running());
		assertSame(m.menu(), m.menu().getBackground().parent());
		assertEquals(scenes, MenuHost.scenes());
	}
}
