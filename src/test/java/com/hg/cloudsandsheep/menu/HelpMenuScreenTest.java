/*
 * Opens help from the main menu, turns one page with the right arrow and returns with the back
 * button. The page index is held by the menu background's mHelpSignIndex, so it is read from the
 * menu while the help screen runs.
 */
package com.hg.cloudsandsheep.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the help pages, turned with the arrows, and the way back to the menu. */
@RunWith(RobolectricTestRunner.class)
public class HelpMenuScreenTest {

	/**
	 * This is the position of the help entry in the main menu's touchables.
	 */
	private static final int HELP = 1;

	@Test
	public void helpTurnsToTheNextPageAndItsBackButtonReturnsToTheMenu() {
		MenuHost m = MenuHost.startToMenu();
		MainMenuScene menu = m.menu();
		MenuGraphics graphics = menu.getMenuGraphics();

		m.tapAndWait(menu.getTouchables().get(HELP));
		assertTrue(m.running() instanceof HelpMenuScreen);
		assertEquals(0, menu.getBackground().mHelpSignIndex);

		m.tapAndWait(MenuHost.find(m.running(), graphics.getHelpArrowRight()));
		assertEquals(1, menu.getBackground().mHelpSignIndex);

		// The help screen's back button uses the profile screen's back button graphic.
		m.tapAndWait(MenuHost.find(m.running(), graphics.getProfileButtonBack()));
		assertSame(menu, m.running());
	}
}
