/*
 * Builds a sprite from the login button frame with a centred label child. updateAppearance, called
 * with GooglePlusController's state numbers, then swaps the label's text and the button's opacity.
 * init must run before updateAppearance, since init creates the label; the constructor only stores
 * its collaborators.
 */
package com.hg.cloudsandsheep.googleplus;

import android.graphics.Paint;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.menu.MainMenuScene;
import com.hg.cloudsandsheep.menu.MenuGraphics;

/**
 * Main-menu sign-in button whose look follows the Google Play Games sign-in state: the login
 * button frame with its text, "Sign in" while signed out, greyed while signing in, and the
 * online-play headline once signed in (the menu then takes no touch on it).
 */
public class GpButton extends CCSprite {

	/** The text's box and place on the button, as on the sign-in question's login button. */
	private static final float TEXT_WIDTH = 99.0f;
	private static final float TEXT_HEIGHT = 35.0f;
	private static final float TEXT_X = 95.0f;
	private static final float TEXT_Y = 25.0f;
	private static final int FONT_SIZE = 20;
	private static final CCTypes.ccColor3B TEXT_OUTLINE = new CCTypes.ccColor3B(150, 134, 88);

	/**
	 * About half of full opacity (128 of 255) greys the button while sign-in runs.
	 */
	private static final int OPACITY_SIGNING_IN = 128;

	private MainMenuScene mMenuScene;
	private MenuGraphics mFrameSupply;
	private Constants mConstants;

	private LabelTTF mLabel;

	public GpButton(MainMenuScene menuScene, MenuGraphics frameSupply, Constants constants) {
		mMenuScene = menuScene;
		mFrameSupply = frameSupply;
		mConstants = constants;
	}

	@Override
	public void init() {
		super.init();
		setDisplayFrame(mFrameSupply.getFacebookFrameButtonLogin());

		mLabel = LabelTTF.labelRect(ResHandler.getString(R.string.action_googlePlus_login_message), TEXT_WIDTH, TEXT_HEIGHT,
				Paint.Align.CENTER, mConstants.fontRegular, FONT_SIZE, TEXT_OUTLINE);
		// The centred anchor puts the middle of the 99 by 35 text box at (95, 25) on the button.
		mLabel.setAnchorPoint(0.5f, 0.5f);
		mLabel.setPosition(TEXT_X, TEXT_Y);
		// Z order 1 draws the label above the button frame.
		addChild(mLabel, 1);
	}

	public void updateAppearance(int state) {
		switch (state) {
		case GooglePlusController.STATE_SIGNED_IN:
			mLabel.setString(ResHandler.getString(R.string.gp_login_headline));
			// Full opacity is restored after a sign-in that followed the greyed state.
			setOpacity(255);
			break;
		case GooglePlusController.STATE_SIGNING_IN:
			mLabel.setString(ResHandler.getString(R.string.action_googlePlus_login_message));
			setOpacity(OPACITY_SIGNING_IN);
			break;
		// Any other value, state 0 included, shows the sign-in text at full opacity.
		default:
			mLabel.setString(ResHandler.getString(R.string.action_googlePlus_login_message));
			setOpacity(255);
			break;
		}
	}
}
