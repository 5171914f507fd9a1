package com.hg.cloudsandsheep.googleplus;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.menu.MainMenuScene;
import com.hg.cloudsandsheep.menu.MenuGraphics;

/**
 * Main-menu sign-in button whose look follows the Google Play Games sign-in state.
 */
public class GpButton extends CCSprite {

	private MainMenuScene mMenuScene;
	private MenuGraphics mFrameSupply;
	private Constants mConstants;

	public GpButton(MainMenuScene menuScene, MenuGraphics frameSupply, Constants constants) {
		mMenuScene = menuScene;
		mFrameSupply = frameSupply;
		mConstants = constants;
	}

	public void updateAppearance(int state) {
		throw new UnsupportedOperationException("gap");
	}
}
