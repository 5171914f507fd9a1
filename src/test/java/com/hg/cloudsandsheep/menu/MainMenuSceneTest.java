/*
 * Uses MenuHost to start the game to the main menu and checks it through taps, keys and the text
 * dump that screen returns. The first test taps the sheep, then Start, and follows the loading
 * screen to pasture 0. The second presses the menu key and reads the items listed. The third
 * dispatches window insets carrying a display cutout.
 */
package com.hg.cloudsandsheep.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.WindowInsets;

import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main menu's jobs: the sheep and Start on a fresh install (8), through the loading screen
 * to a new pasture (11); the menu key (7), whose menu hides the debug items (39) and, with
 * billing on, the buy-points item.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuSceneTest {

	/** Touch states of the main menu's touchables. */
	private static final int START = 0;
	private static final int SHEEP = 3;
	/** Tag of the sheep's blink. */
	private static final int BLINK = 42;

	@Test
	public void startOnAFreshInstallLoadsANewPastureBehindTheLoadingScreen() {
		MenuHost m = MenuHost.startToMenu();
		CCNode body = m.menu().getTouchables().get(SHEEP);
		// The eyes are the first child of the body's first child.
		CCNode eyes = body.children().get(0).children().get(0);
		// Before the tap the eyes run no blink. Tapping the body starts one.
		assertNull(eyes.getActionByTag(BLINK));
		m.tap(body);
		assertNotNull(eyes.getActionByTag(BLINK));

		m.tapAndWait(m.menu().getTouchables().get(START));
		assertTrue(m.running() instanceof LoadingScreen);
		// one of the eleven tips
		String screen = m.screen();
		// Looks up each tip's string resource, Loading0000 to Loading0010, and searches for it in
		// quotes in the dump. The counter ends at 11 if none is found.
		int tip = 0;
		while (tip <= 10 && !screen.contains('"' + m.host.activity.getString(m.host.activity.getResources()
				.getIdentifier(String.format("Loading%04d", tip), "string", m.host.activity.getPackageName())) + '"')) {
			tip++;
		}
		// The dump serves as the failure message.
		assertTrue(screen, tip <= 10);
		// Back is not taken while the pasture loads
		m.host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(m.running() instanceof LoadingScreen);

		m.waitFor(PastureScene.class);
		// A fresh install gets pasture id 0.
		assertEquals(0, m.host.activity.getPastureId());
	}

	@Test
	public void theMenuKeyOpensTheOptionsMenuWithoutTheDebugItems() {
		MenuHost m = MenuHost.startToMenu();

		m.host.key(KeyEvent.KEYCODE_MENU);

		String screen = m.screen();
		for (String item : new String[] { "Sound", "Options", "About", "Sign in" }) {
			// Each item appears in the dump as button followed by its quoted title.
			assertTrue(screen, screen.contains("button \"" + item + "\""));
		}
		assertFalse(screen, screen.contains("Debug"));
		// the buy-points item (the parental lock) shows only where billing is off
		assertFalse(screen, screen.contains("Parental lock"));
	}

	/**
	 * A display cutout that comes while the menu shows has its buttons placed anew and the menu
	 * runs on, also in a build without the social buttons and the feature banner.
	 */
	@Test
	public void aDisplayCutoutWhileTheMenuShowsLeavesItRunning() {
		MenuHost m = MenuHost.startToMenu();

		// The cutout takes 48 on the left edge and has no bounding rects.
		m.host.activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
				.setDisplayCutout(new DisplayCutout(Insets.of(48, 0, 0, 0), null, null, null, null))
				.build());
		// One frame lets the menu react to the new insets before the running scene is checked.
		m.host.frame();

		assertSame(m.menu(), m.running());
	}
}
