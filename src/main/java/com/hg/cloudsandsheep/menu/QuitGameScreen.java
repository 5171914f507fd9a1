package com.hg.cloudsandsheep.menu;

import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;

/**
 * Popup of the main menu that asks before quitting the game.
 */
public class QuitGameScreen extends MenuPopup {

	public QuitGameScreen(MainGroup main, MainMenuScene parent, MenuGraphics frameSupply, Constants constants, String title) {
		super(main, parent, frameSupply, constants, title);
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		throw new UnsupportedOperationException("gap");
	}
}
