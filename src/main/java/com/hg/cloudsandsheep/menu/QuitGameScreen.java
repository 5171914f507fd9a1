/*
 * Changes only two things in MenuPopup: what a released button does, and building the shadow
 * before the base sheep. Layout, hit testing and press tracking stay in the base class.
 */
package com.hg.cloudsandsheep.menu;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

/**
 * Popup of the main menu that asks before quitting the game. Cancel (and Back) returns to the
 * menu, OK closes the activity.
 */
public class QuitGameScreen extends MenuPopup {

	public QuitGameScreen(MainGroup main, MainMenuScene parent, MenuGraphics frameSupply, Constants constants, String title) {
		super(main, parent, frameSupply, constants, title);
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		// A release with no recorded press is ignored.
		if (mTouchState == 0)
			return;

		// Haptic feedback plays for every tracked release, including a cancelled touch routed
		// here.
		HapticLayer.getInstance().playDefaultButton();

		endScaleOnButtons();

		// A nonzero mTouchState is only set after a hit, so the index here is 0 or 1.
		switch (mTouchedButton) {
		case 0:
			// cancel
			CCDirector.sharedDirector().popScene();
			break;
		case 1:
			// quit: the activity ends the director when it is destroyed
			mMain.finish();
			break;
		}

		// The reset lets ccTouchBegan claim the next touch again.
		mTouchState = 0;
	}

	/**
	 * The pause sheep on its shadow, asking the question.
	 */
	@Override
	protected void initSheep() {
		// The shadow must exist first, because the base initSheep puts the sheep parts onto it.
		initSheepShadow();
		super.initSheep();
	}
}
