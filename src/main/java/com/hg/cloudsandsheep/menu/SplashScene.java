/*
 * Shows the game's name centred on a full-window white layer and, once 1.5 s have passed, fetches
 * the main menu scene from the activity and fades to it through white. The factory has to set
 * mActivity before it calls init, because init reads the bold font from the activity's constants.
 * The per-frame update is scheduled in onEnter and unscheduled in onExit, so time only counts
 * while the scene runs.
 */
package com.hg.cloudsandsheep.menu;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTransition;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;

/**
 * Start-up splash scene, the first scene the director runs; it leads on to the main menu.
 * It shows the game's name on white, takes the loader view away once it is drawn, builds the
 * main menu while the name is shown and fades over to it.
 */
public class SplashScene extends CCScene {

	/** Seconds the name is shown before the main menu is built. */
	private static final float TIME_SHOWN = 1.5f;
	/** Seconds of the fade into the main menu. */
	private static final float TIME_FADE = 0.5f;

	private MainGroup mActivity;

	/** Seconds since the scene came up. */
	private float mTime = 0;

	public static SplashScene createWithActivity(MainGroup activity) {
		SplashScene scene = new SplashScene();
		scene.mActivity = activity;
		scene.init();
		return scene;
	}

	@Override
	public void init() {
		super.init();

		CGGeometry.CGSize size = CCDirector.sharedDirector().winSize();
		CCLayer.CCLayerColor background = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class,
				new CCTypes.ccColor4B(255, 255, 255, 255), size.width, size.height);
		// At z -1 the white layer stays behind the name, which is added at z 1.
		addChild(background, -1);

		LabelTTF logo = LabelTTF.labelWithString(ResHandler.getString(R.string.app_name),
				mActivity.getConstants().fontBold, 48, new CCTypes.ccColor3B(76, 186, 3));
		// With the anchor in the middle, the position set below is the label's centre, so the name
		// sits in the middle of the window.
		logo.setAnchorPoint(0.5f, 0.5f);
		logo.setPosition(size.width * 0.5f, size.height * 0.5f);
		addChild(logo, 1);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdate();
	}

	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		// The splash is drawn from the next frame on, so the loader view can go.
		mActivity.makeLoaderDisappear();
	}

	@Override
	public void onExit() {
		unscheduleUpdate();
		super.onExit();
	}

	@Override
	public void update(float dt) {
		// Time adds up frame by frame; at 60 frames per second the menu is requested after about
		// 90 frames.
		mTime += dt;
		if (mTime < TIME_SHOWN) {
			return;
		}
		// Unscheduling first makes sure the menu is fetched and the scene replaced only once.
		unscheduleUpdate();

		// Building the menu loads its graphics; the name stays on screen meanwhile.
		MainMenuScene menu = mActivity.getMenuScene();
		CCDirector.sharedDirector().replaceScene(CCTransition.CCTransitionFade.transitionWithDuration(
				CCTransition.CCTransitionFade.class, TIME_FADE, menu, new CCTypes.ccColor3B(255, 255, 255)));
	}
}
