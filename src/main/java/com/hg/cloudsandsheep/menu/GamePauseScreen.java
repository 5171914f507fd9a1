/*
 * Implements the in-game pause popup: a dimmed overlay with a panel of four buttons for menu,
 * options, statistics and resume. When a Google Play Games helper is signed in, onEnter shows a
 * friend list, bounces the panel right to make room, and follows safe-area changes. Closing then
 * rolls the friend list out, slides the panel off, and lets update() poll until the roll-out
 * action finishes before popping. mIsClosing and mIsExitingPasture keep repeated taps from
 * starting a second close or a second scene transition. init resets both flags.
 */
package com.hg.cloudsandsheep.menu;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.google.games.GameHelper;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.googleplus.GooglePlusController;
import com.hg.cloudsandsheep.googleplus.GpFriendListNode;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.FrameworkWrapperPlatform;

import java.util.ArrayList;

/**
 * Also registers as a Google Plus state observer between onEnter and onExit, so a state change can
 * close the popup.
 */
public class GamePauseScreen extends MenuPopup implements
																				CCTouchDelegateProtocol.CCTargetedTouchDelegate,
																				GooglePlusController.IGooglePluseStateObserver {

	/**
	 * Panel width used only to spread the buttons evenly across the panel.
	 */
	private static final float BACKGROUND_WIDTH = 207;
	protected static final float BUTTON_PADDING_X = 7;
	protected static final float BUTTON_PADDING_Y = 3;
	/**
	 * X position of the sheep shadow on the panel.
	 */
	protected static final float SHADOW_PADDING_X = 104;

	/**
	 * Button indices match the order in which init adds the sprites to mButtonList, and
	 * ccTouchEnded switches on these values.
	 */
	protected static final int BUTTON_OPTIONS = 1;
	protected static final int BUTTON_MENU = 0;
	protected static final int BUTTON_COUNT = 4;
	protected static final int BUTTON_PLAY = 3;
	protected static final int BUTTON_STATISTICS = 2;
	/**
	 * Set on the first startHideActions call so later calls return early.
	 */
	private boolean mIsClosing = false;
	private boolean mIsExitingPasture = false;

	private CCSprite mButtonOptions;
	private CCSprite mButtonMenu;
	private CCSprite mButtonPlay;
	private CCSprite mButtonStatistics;
	/**
	 * Slide-off action, built in onEnter only on the signed-in branch and run by startHideActions
	 * before the delayed pop.
	 */
	private CCActionInterval.CCMoveTo mActionBgMoveOut;

	/**
	 * Kept so onExit can remove the same listener instance that onEnter added.
	 */
	private FrameworkWrapperPlatform.SafeAreaChangeListener safeAreaChangeListener;

	public GamePauseScreen(MainGroup main, CCScene parent,
												 MenuGraphics frameSupply, Constants consts, String title) {
		super(main, parent, frameSupply, consts, title);
	}


	@SuppressLint("NewApi")
	private void openActionBar(){
		// Used on devices without a hardware menu key
		MainGroup.getMainGroupInstance().createConfigMenuDialog().show();
	}
	/**
	 * Runs inside the UI-thread runnable from ccTouchEnded, so the Handler posts to that thread.
	 * The options menu opens 300 ms later.
	 */
	private void openOldOptionsMenu(){
		// Used on devices with a hardware menu key
		new Handler().postDelayed(new Runnable() {
			public void run() {
				MainGroup.getMainGroupInstance().openOptionsMenu();
			}
		}, 300);

	}

	/**
	 * Either pops immediately or, when a friend list is showing, animates it out and defers the
	 * pop to update().
	 */
	private void startHideActions() {
		if (mIsClosing) {
			return;
		}
		mIsClosing = true;
		GameHelper helper = this.mMain.googlePlusHelper.getHelper();
		if (helper != null && helper.isSignedIn()) {
			GpFriendListNode friendListNode = this.mMain.googlePlusHelper.getFriendListNode();
			// The roll-out path is taken only when the friend list is attached to this popup and
			// has no action tagged 42 already running. Otherwise the popup is popped at once.
			if (friendListNode != null && friendListNode.parent() == this
				&& friendListNode.getActionByTag(42) == null) {
				friendListNode.rollOut();
				this.mBackgroundSprite.runAction(this.mActionBgMoveOut);
				// update() now runs every frame and pops the scene once the friend list's roll-out
				// has ended.
				this.scheduleUpdate();
			} else {
				CCDirector.sharedDirector().popScene();
			}
		} else {
			CCDirector.sharedDirector().popScene();
		}
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		// Back first dismisses a visible action bar on the Android UI thread. Only when none is
		// showing does it close the popup like the resume button.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(MainGroup.getMainGroupInstance().isActionBarShowing()) {
				MainGroup.getMainGroupInstance().runOnUiThread(new Runnable() {
					public void run() {
						MainGroup.getMainGroupInstance().hideActionBar();
					}
				});

			} else {
				this.startHideActions();
			}
		}
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		if (mTouchState == 0)
			return;

		HapticLayer.getInstance().playDefaultButton();

		endScaleOnButtons();

		switch (mTouchedButton) {
		case BUTTON_MENU:
			// Guards against a second tap queuing another transition while the first is running.
			if (!mIsExitingPasture) {
				mIsExitingPasture = true;
				CCDirector.sharedDirector().popScene();
				// Applying the pop immediately makes the following replaceScene swap out the
				// pasture scene, not this popup, for a 0.5-second transition to the menu scene.
				CCDirector.sharedDirector().setNextScene();
				MenuTransitions.TransitionPastureToMain transition = MenuTransitions.TransitionPastureToMain.createWithScene(((PastureScene) mParentScene).getMain().getMenuScene(), 0.5f);
				CCDirector.sharedDirector().replaceScene(transition);
			}
			break;
		case BUTTON_STATISTICS:
			// Statistics opens only over a pasture. The friend list is hidden first, and the
			// statistics screen replaces this popup.
			if (mParentScene instanceof PastureScene) {
				mMain.googlePlusHelper.hideFriendList();
				PastureScene scene = (PastureScene) mParentScene;
				StatisticsScreen screen = new StatisticsScreen(scene, false);
				screen.init();
				CCDirector.sharedDirector().replaceScene(screen);
			}
			break;
		case BUTTON_PLAY:
			startHideActions();
			break;
		case BUTTON_OPTIONS:
			// The hardware-key check and both menus are Android UI work, so they run on the UI
			// thread rather than the game thread.
			MainGroup.getMainGroupInstance().runOnUiThread(new Runnable(){
				public void run(){
					if (ViewConfiguration.get(mMain).hasPermanentMenuKey()) {
						// There is a hardware menu key
						openOldOptionsMenu();
					} else {
						openActionBar();
					}
				}
			});
			break;
		}

		mTouchState = 0;
	}

	@Override
	public void init() {
		// Flags are reset so a re-initialised popup can close and exit again.
		super.sceneInit();
		this.mIsClosing = false;
		this.mIsExitingPasture = false;
		HapticLayer.getInstance().playDefaultButton();

		mButtonList = new ArrayList<>();

		// add background
		CCTypes.ccColor4B color = new CCTypes.ccColor4B(0, 0, 0, 124);
		CGGeometry.CGSize size = CCDirector.sharedDirector().winSize();
		CCNode background = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, color, size.width, size.height);
		background.setAnchorPoint(0, 0);
		this.addChild(background, -100);

		mBackgroundSprite = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseBackground());
		mBackgroundSprite.setAnchorPoint(0.5f, 0.5f);
		mBackgroundSprite.setPosition(size.width * 0.5f, size.height * 0.5f);

		this.addChild(mBackgroundSprite, 100);

		mButtonMenu = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseButtonMenu());
		mButtonMenu.setAnchorPoint(0.5f, 0.5f);
		mButtonOptions = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseButtonOptions());
		mButtonOptions.setAnchorPoint(0.5f, 0.5f);
		mButtonStatistics = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseButtonStats());
		mButtonStatistics.setAnchorPoint(0.5f, 0.5f);
		mButtonPlay = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseButtonPlay());
		mButtonPlay.setAnchorPoint(0.5f, 0.5f);

		mButtonList.add(mButtonMenu);
		mButtonList.add(mButtonOptions);
		mButtonList.add(mButtonStatistics);
		mButtonList.add(mButtonPlay);

		// Worked example: (207 - 7) / 4 = 50, so the buttons sit at x = 28.5, 78.5, 128.5 and
		// 178.5, all at y = 25.5.
		final float spaceBetweenButtons = (BACKGROUND_WIDTH - BUTTON_PADDING_X)
				/ (float) BUTTON_COUNT;

		for (int i = 0; i < BUTTON_COUNT; i++) {
			mButtonList.get(i).setPosition(
					i * spaceBetweenButtons + 21.5f
							+ BUTTON_PADDING_X, BUTTON_PADDING_Y + 22.5f);
		}

		// Buttons use z 10 to 13, above the sheep shadow at z 5.
		mBackgroundSprite.addChild(mButtonMenu, 10);
		mBackgroundSprite.addChild(mButtonOptions, 11);
		mBackgroundSprite.addChild(mButtonStatistics, 12);
		mBackgroundSprite.addChild(mButtonPlay, 13);

		initSheepShadow();
		initSheep();
	}

	@Override
	protected void initSheepShadow() {
		// The shadow sits at (104, 63) on the panel at opacity 50.
		mSheepShadow = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseSheepShadow());
		mSheepShadow.setAnchorPoint(0.5f, 0.5f);
		mSheepShadow.setPosition(SHADOW_PADDING_X, 63);
		mSheepShadow.setOpacity(50);
		mBackgroundSprite.addChild(mSheepShadow, 5);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Paired with unregisterObserver in onExit.
		this.mMain.googlePlusHelper.registerObserver(this);
		GameHelper helper = mMain.googlePlusHelper.getHelper();
		if (helper != null && helper.isSignedIn()) {
			PastureScene pasture = (PastureScene) mParentScene;
			float height = CCDirector.sharedDirector().winSize().height;
			// The friend list gets the window height minus the pasture's ad height.
			this.mMain.googlePlusHelper.showFriendList(this, this.mFrameSupply, this.mConstants,
				height - pasture.getAdHeight());

			CGGeometry.CGSize size = CCDirector.sharedDirector().winSize();
			// Target x centres the panel in the space left of the friend list and the right
			// safe-area inset: (width + listWidth - inset) / 2. With width 480, list 200 and inset
			// 0, that is 340.
			float x = (size.width + GpFriendListNode.getBackgroundWidth() -
				FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.RIGHT.ordinal())) * 0.5f;
			CCActionInterval.CCMoveTo moveIn = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.5f, x, mBackgroundSprite.position.y);
			CCActionEase.CCEaseBounceOut bounceIn = (CCActionEase.CCEaseBounceOut) CCActionEase.actionWithAction(CCActionEase.CCEaseBounceOut.class, moveIn);
			// Moving to x = -width / 2 over 0.25 s puts the centred panel well off the left edge.
			this.mActionBgMoveOut = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.25f,
				size.width * (-0.5f), mBackgroundSprite.position.y);
			mBackgroundSprite.runAction(bounceIn);
			// Reapplies the same x formula with the window size captured here, so the panel stays
			// beside the repositioned friend list.
			FrameworkWrapperPlatform.addSafeAreaChangeListener(safeAreaChangeListener = () -> {
				this.getMain().googlePlusHelper.getFriendListNode().updatePosition();
				float ax = (size.width + GpFriendListNode.getBackgroundWidth() -
					FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.RIGHT.ordinal())) * 0.5f;
				mBackgroundSprite.setPosition(ax, mBackgroundSprite.position.y);
			});
		}
	}

	@Override
	public void onExit() {
		this.mMain.googlePlusHelper.unregisterObserver(this);
		FrameworkWrapperPlatform.removeSafeAreaChangeListener(safeAreaChangeListener);
		super.onExit();
	}

	@Override
	public void onGooglePlusStateChanged(int newState) {
		// State 0 closes the popup through the same path as the resume button.
		if (newState == 0) {
			startHideActions();
		}
	}

	@Override
	public void update(float d) {
		GpFriendListNode node = this.mMain.googlePlusHelper.getFriendListNode();
		// Unscheduling before popping makes the pop happen only once, on the first frame after the
		// tag-42 action ends.
		if (node.getActionByTag(42) == null) {
			this.unscheduleUpdate();
			CCDirector.sharedDirector().popScene();
		}
	}

}
