/*
 * Checks the profile scene through its printed screen and its savegame files. startToProfile
 * writes two savegames with slot 0 the older one and opens the profile from the main menu. The
 * tests then read the shown levels and empty slots, or delete slots through the delete popup and
 * check the files and the preference it clears.
 */
package com.hg.cloudsandsheep.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hg.cloudsandsheep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile slots (job 9) and deleting saved ones (job 10). */
@RunWith(RobolectricTestRunner.class)
public class ProfileSceneTest {

	private static final int START = 0;

	/**
	 * Started to the profile scene with savegames in slot 0 and another slot, the newer one, which
	 * is then the selected one.
	 */
	private static MenuHost startToProfile(int otherSlot) throws Exception {
		MenuHost m = MenuHost.startToMenu();
		m.saveSlot(0, 2, 7);
		m.saveSlot(otherSlot, 4, 5);
		// Slot 0 is made a minute older than the other slot, so the other slot is the newest and
		// the selected one.
		assertTrue(m.savegame(0).setLastModified(m.savegame(otherSlot).lastModified() - 60000));
		m.tapAndWait(m.menu().getTouchables().get(START));
		assertTrue(m.running() instanceof ProfileScene);
		return m;
	}

	private static String empty(MenuHost m) {
		// Both helpers wrap the text in quotes, as the screen printout shows labels, so a label is
		// not matched inside a longer text.
		return '"' + m.host.activity.getString(R.string.Menu_Story_ProfileEmpty) + '"';
	}

	private static String level(MenuHost m, int level) {
		return '"' + m.host.activity.getString(R.string.Menu_Story_ProfileLevel) + " " + level + '"';
	}

	@Test
	public void savedSlotsShowTheirScenarioAndLevelTheOtherIsEmptyAndBackReturnsToTheMenu() throws Exception {
		MenuHost m = startToProfile(2);

		String screen = m.screen();
		assertEquals(screen, 2, m.count("LevelScenarioButton"));
		// The saved levels are 2 and 4, yet 3 and 5 are expected: the scene shows the stored level
		// plus one.
		assertTrue(screen, screen.contains(level(m, 3)));
		assertTrue(screen, screen.contains(level(m, 5)));
		// Two saved slots and one empty slot make three slots in all.
		assertEquals(1, m.count(empty(m)));

		m.tapAndWait(MenuHost.find(m.running(), m.menu().getMenuGraphics().getProfileButtonBack()));
		assertSame(m.menu(), m.running());
	}

	@Test
	public void deletingRemovesTheSavegameAndASlotWithBoughtPointsAsksASecondTime() throws Exception {
		MenuHost m = startToProfile(1);
		MenuGraphics graphics = m.menu().getMenuGraphics();
		// A value under TutorialValue1 makes the delete ask twice, which the test name ties to a
		// slot with bought points.
		m.host.activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("TutorialValue1", 100).commit();

		m.tapAndWait(MenuHost.find(m.running(), graphics.getProfileButtonDelete()));
		assertTrue(m.running() instanceof DeleteGameScreen);
		// The first OK only leads to the second question; the savegame is still there.
		m.tapAndWait(MenuHost.find(m.running(), graphics.getPauseButtonOk()));
		assertTrue(m.running() instanceof DeleteGameScreen);
		assertTrue(m.savegame(1).exists());
		m.tapAndWait(MenuHost.find(m.running(), graphics.getPauseButtonOk()));
		assertTrue(m.running() instanceof ProfileScene);
		assertFalse(m.savegame(1).exists());
		// The second OK deletes the file and also removes the TutorialValue1 key.
		assertFalse(m.host.activity.getPreferences(Context.MODE_PRIVATE).contains("TutorialValue1"));

		// slot 0, the top one
		m.host.tap(240, 88);
		// With the key gone, deleting slot 0 needs just one OK.
		m.tapAndWait(MenuHost.find(m.running(), graphics.getProfileButtonDelete()));
		m.tapAndWait(MenuHost.find(m.running(), graphics.getPauseButtonOk()));
		assertTrue(m.running() instanceof ProfileScene);
		assertFalse(m.savegame(0).exists());
		// With both savegames gone, all three slots show as empty.
		assertEquals(3, m.count(empty(m)));
	}
}
