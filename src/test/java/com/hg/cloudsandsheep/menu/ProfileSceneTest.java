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

/** The profile slots (job 9) and deleting a saved one (job 10). */
@RunWith(RobolectricTestRunner.class)
public class ProfileSceneTest {

	private static final int START = 0;

	/** Started to the profile scene with a savegame in slot 0, which is then the selected one. */
	private static MenuHost startToProfile() throws Exception {
		MenuHost m = MenuHost.startToMenu();
		m.saveSlot(0, 2, 7);
		m.tapAndWait(m.menu().getTouchables().get(START));
		assertTrue(m.running() instanceof ProfileScene);
		return m;
	}

	private static String empty(MenuHost m) {
		return '"' + m.host.activity.getString(R.string.Menu_Story_ProfileEmpty) + '"';
	}

	@Test
	public void aSavedSlotShowsItsScenarioAndLevelTheOthersAreEmptyAndBackReturnsToTheMenu() throws Exception {
		MenuHost m = startToProfile();

		String screen = m.screen();
		assertTrue(screen, screen.contains("LevelScenarioButton"));
		assertTrue(screen, screen.contains('"' + m.host.activity.getString(R.string.Menu_Story_ProfileLevel) + " 3\""));
		assertEquals(2, m.count(empty(m)));

		m.tapAndWait(MenuHost.find(m.running(), m.menu().getMenuGraphics().getProfileButtonBack()));
		assertSame(m.menu(), m.running());
	}

	@Test
	public void deletingTheSavedSlotRemovesItsSavegame() throws Exception {
		MenuHost m = startToProfile();
		MenuGraphics graphics = m.menu().getMenuGraphics();

		m.tapAndWait(MenuHost.find(m.running(), graphics.getProfileButtonDelete()));
		assertTrue(m.running() instanceof DeleteGameScreen);
		m.tapAndWait(MenuHost.find(m.running(), graphics.getPauseButtonOk()));

		assertTrue(m.running() instanceof ProfileScene);
		assertFalse(m.savegame(0).exists());
		assertEquals(3, m.count(empty(m)));
	}

	@Test
	public void aSlotWithBoughtPointsIsDeletedOnlyAfterASecondOk() throws Exception {
		MenuHost m = startToProfile();
		MenuGraphics graphics = m.menu().getMenuGraphics();
		m.host.activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("TutorialValue0", 100).commit();

		m.tapAndWait(MenuHost.find(m.running(), graphics.getProfileButtonDelete()));
		m.tapAndWait(MenuHost.find(m.running(), graphics.getPauseButtonOk()));
		assertTrue(m.running() instanceof DeleteGameScreen);
		assertTrue(m.savegame(0).exists());

		m.tapAndWait(MenuHost.find(m.running(), graphics.getPauseButtonOk()));
		assertTrue(m.running() instanceof ProfileScene);
		assertFalse(m.savegame(0).exists());
	}
}
