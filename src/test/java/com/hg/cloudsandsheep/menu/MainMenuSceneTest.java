package com.hg.cloudsandsheep.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu's jobs: Start, Options and the sheep (8), Back and its quit popup (6), the menu key (7). */
@RunWith(RobolectricTestRunner.class)
public class MainMenuSceneTest {

	/** Touch states of the main menu's touchables. */
	private static final int START = 0;
	private static final int SHEEP = 3;
	private static final int OPTIONS = 5;
	/** Tag of the sheep's blink. */
	private static final int BLINK = 42;

	@Test
	public void startOnAFreshInstallFadesOverToTheLoadingScreen() {
		MenuHost m = MenuHost.startToMenu();

		m.tapAndWait(m.menu().getTouchables().get(START));

		assertTrue(m.running() instanceof LoadingScreen);
	}

	@Test
	public void theOptionsButtonOpensTheConfigDialog() {
		MenuHost m = MenuHost.startToMenu();

		m.tap(m.menu().getTouchables().get(OPTIONS));
		m.host.frame();

		assertEquals(1, m.host.windowsOverGame().size());
	}

	@Test
	public void tappingTheSheepMakesItBlink() {
		MenuHost m = MenuHost.startToMenu();
		CCNode body = m.menu().getTouchables().get(SHEEP);
		CCNode eyes = body.children().get(0).children().get(0);
		assertNull(eyes.getActionByTag(BLINK));

		m.tap(body);

		assertNotNull(eyes.getActionByTag(BLINK));
	}

	@Test
	public void backAsksWhetherToQuitAndBackAgainReturnsToTheMenu() {
		MenuHost m = MenuHost.startToMenu();

		m.host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(m.running() instanceof QuitGameScreen);
		assertTrue(m.screen().contains(m.host.activity.getString(R.string.main_menu_quit_question)));

		m.host.key(KeyEvent.KEYCODE_BACK);
		assertSame(m.menu(), m.running());
		assertFalse(m.host.activity.isFinishing());
	}

	@Test
	public void theMenuKeyOpensTheOptionsMenu() {
		MenuHost m = MenuHost.startToMenu();

		m.host.key(KeyEvent.KEYCODE_MENU);

		assertTrue(m.screen().contains("menu:"));
	}
}
