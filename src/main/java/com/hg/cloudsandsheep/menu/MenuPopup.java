package com.hg.cloudsandsheep.menu;

import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;

import java.util.ArrayList;

/**
 * Base of the modal popups (pause, delete game, quit): a dimmed overlay over the parent scene, a
 * background sprite with a sheep and a row of buttons. Subclasses handle the released button in
 * ccTouchEnded; mTouchedButton is its index in mButtonList.
 */
public abstract class MenuPopup extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	protected MainGroup mMain;
	protected CCScene mParentScene;
	protected MenuGraphics mFrameSupply;
	protected Constants mConstants;
	protected String mTitle;

	protected CCSprite mBackgroundSprite;
	protected CCSprite mSheepShadow;
	protected ArrayList<CCSprite> mButtonList;

	/** 0 while no button is pressed. */
	protected int mTouchState = 0;
	protected int mTouchedButton;

	public MenuPopup(MainGroup main, CCScene parentScene, MenuGraphics frameSupply, Constants constants, String title) {
		mMain = main;
		mParentScene = parentScene;
		mFrameSupply = frameSupply;
		mConstants = constants;
		mTitle = title;
	}

	public MainGroup getMain() {
		return mMain;
	}

	/**
	 * Builds the popup: overlay, background, buttons, title and sheep.
	 */
	@Override
	public void init() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Initialises the scene itself, without any popup content.
	 */
	protected void sceneInit() {
		throw new UnsupportedOperationException("gap");
	}

	protected void initSheep() {
		throw new UnsupportedOperationException("gap");
	}

	protected void initSheepShadow() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Scales every button back to normal after a press.
	 */
	protected void endScaleOnButtons() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		throw new UnsupportedOperationException("gap");
	}
}
