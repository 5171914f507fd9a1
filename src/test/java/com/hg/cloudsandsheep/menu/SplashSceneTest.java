/*
 * Starts the app without startToMenu, so the splash can be seen. After a tenth of a second of
 * frames the splash scene must run and the loader view must be gone. The test then waits for the
 * main menu and checks for its sign sprite and, in the screen printout, the quoted start and help
 * labels.
 */
package com.hg.cloudsandsheep.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the start takes the loader away, shows the splash and then the main menu with its sign. */
@RunWith(RobolectricTestRunner.class)
public class SplashSceneTest {

	@Test
	public void theStartShowsTheSplashInsteadOfTheLoaderThenTheMainMenuWithItsSign() {
		MenuHost m = new MenuHost(Host.start());
		m.host.frames(0.1);
		assertTrue(m.running() instanceof SplashScene);
		assertEquals(View.GONE, m.host.activity.findViewById(R.id.loader).getVisibility());

		m.waitFor(MainMenuScene.class);
		MainMenuScene menu = m.menu();
		assertSame(menu, m.running());
		// find only looks under visible nodes, so the sign must be shown, not just built.
		assertNotNull(MenuHost.find(menu, menu.getMenuGraphics().getMenuSign()));
		String screen = m.screen();
		assertTrue(screen, screen.contains('"' + m.host.activity.getString(R.string.main_menu_start_label) + '"'));
		assertTrue(screen, screen.contains('"' + m.host.activity.getString(R.string.main_menu_help_label) + '"'));
	}
}
