/*
 * Goes with MenuHost from the main menu into a new pasture and opens the pause screen twice, once
 * with the pause button and once with the Back key. Play returns to the same pasture instance.
 * Menu returns to the same main menu scene and leaves savegame 0 on disk.
 */
package com.hg.cloudsandsheep.menu;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 19: the pause screen over the pasture, its Play and its Menu. */
@RunWith(RobolectricTestRunner.class)
public class GamePauseScreenTest {

	@Test
	public void pausePlaysOnAndMenuSavesThePastureAndGoesToTheMainMenu() {
		MenuHost m = MenuHost.startToMenu();
		// The first of the main menu's touchables starts the game.
		m.tapAndWait(m.menu().getTouchables().get(0));
		m.waitFor(PastureScene.class);
		PastureScene pasture = (PastureScene) m.running();

		// the pause button, top left; Play goes back to the pasture
		m.host.tap(24, 24);
		assertTrue(m.running() instanceof GamePauseScreen);
		// The Play button is found on the running screen by the pasture's pause button frame.
		m.tap(MenuHost.find(m.running(), pasture.menuFrameSupply.getPauseButtonPlay()));
		assertSame(pasture, m.running());

		// Back pauses as well; Menu leaves the pasture, which is saved
		m.host.frames(0.3);
		m.host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(m.running() instanceof GamePauseScreen);
		m.tapAndWait(MenuHost.find(m.running(), pasture.menuFrameSupply.getPauseButtonMenu()));
		assertSame(m.menu(), m.running());
		// Leaving through Menu writes the pasture to savegame 0.
		assertTrue(m.savegame(0).exists());
	}
}
