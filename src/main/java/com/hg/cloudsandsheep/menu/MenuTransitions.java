/*
 * Custom cocos2d scene transitions link the menu screens, the loading screen and the pasture. Each
 * factory creates the transition with its incoming scene and stores the other scenes it has to
 * animate. Each onEnter then starts those scenes' own animations for duration_ seconds and
 * schedules finish for the same moment, so everything ends together. Transitions that return to a
 * scene already on the director's stack extend TransitionPopScene, which pops when the transition
 * ends instead of installing the incoming scene.
 */
package com.hg.cloudsandsheep.menu;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTransition.CCTransitionFade;
import com.hg.android.cocos2d.CCTransition.CCTransitionScene;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * The scene transitions between splash, loading screen, main menu, help, profile and pasture.
 * 
 * The menu scenes are pushed over the main menu, and the pasture over the menu too, so the way
 * back pops: the transitions back to the menu (and the loading screen of a level change back to
 * its pasture) extend TransitionPopScene.
 */
public class MenuTransitions {

	/** Tag of the scale action run on the profile scene; ProfileScene stops it once it is shown. */
	private static final int TAG_SCALE = 42;

	/** The colour that the fades pass through, as in the fades into the loading screen. */
	private static final ccColor3B FADE_COLOR = new ccColor3B(255, 255, 255);

	/**
	 * Calls finish on the transition once its duration is over.
	 */
	private static void finishAfterDuration(CCTransitionScene transition, float duration) {
		// After the delay, finish is called by name on the transition; from there the transition
		// moves on to setNewScene.
		transition.runAction(CCSequence.actions(
				(CCDelayTime) CCActionInterval.actionWithDuration(CCDelayTime.class, duration),
				CCCallFunc.actionWithTarget(CCCallFunc.class, transition, "finish")));
	}

	/**
	 * Base for the transitions that pop the running scene: when finished, the scene below the
	 * transition on the stack runs again instead of the transition being replaced. That scene must
	 * be the incoming one. The popped scene lies above the revealed one, so it is drawn on top.
	 */
	public static class TransitionPopScene extends CCTransitionScene {

		@Override
		public void sceneOrder() {
			inSceneOnTop_ = false;
		}

		@Override
		public void setNewScene(float dt) {
			// Unscheduling first makes the switch happen only once.
			unschedule("setNewScene");

			CCDirector director = CCDirector.sharedDirector();
			sendCleanupToScene_ = director.sendCleanupToScene();

			// The incoming scene is already below on the stack; popping this transition shows it.
			director.popScene();

			// Turns touch and key dispatch back on, so the revealed scene receives input again.
			CCTouchDispatcher.sharedDispatcher().setDispatchEvents(true);
			CCKeyDispatcher.sharedDispatcher().setDispatchEvents(true);

			// Makes the outgoing scene visible again, since it was hidden when the transition
			// ended.
			outScene_.setVisible(true);
		}
	}

	/**
	 * Level change inside the pasture: from the finished level to level levelId of the scenario.
	 * The statistics screen fades to white, the pasture is set to the new level while nothing of
	 * it can be seen, and the loading screen with the score of the finished level fades in.
	 */
	public static class TransitionBetweenLevels extends CCTransitionFade {

		private PastureScene mPasture;
		/**
		 * mLevelId and mScenario are stored for the setLevel call in the middle of the fade.
		 */
		private int mLevelId;
		private int mScenario;

		public static TransitionBetweenLevels createWithPasture(PastureScene pasture, float duration, int levelId, int scenario) {
			TransitionBetweenLevels t = new TransitionBetweenLevels();
			t.mPasture = pasture;
			t.mLevelId = levelId;
			t.mScenario = scenario;
			// The incoming scene is a new loading screen for the same pasture, and the fade passes
			// through white.
			t.initWithDuration(duration, LoadingScreen.createWithPasture(pasture), FADE_COLOR);
			return t;
		}

		@Override
		public void hideOutShowIn() {
			super.hideOutShowIn();
			// This runs at the fade's switch point, after the scenes are swapped, so the pasture
			// changes its level while the screen is white.
			mPasture.levelControl.setLevel(mLevelId, mScenario);
		}
	}

	/**
	 * Help screen back to the main menu. The sign leaves to the right while the background moves
	 * with it, and the menu's hill and sign come back from the left.
	 */
	public static class TransitionHelpToMain extends TransitionPopScene {

		private HelpMenuScreen mHelp;
		private MainMenuScene mMenu;

		public static TransitionHelpToMain createWithScenes(HelpMenuScreen help, MainMenuScene menu, float duration) {
			// The menu is the incoming scene and must lie directly below the help screen on the
			// stack.
			TransitionHelpToMain t = (TransitionHelpToMain) transitionWithDuration(TransitionHelpToMain.class, duration, menu);
			t.mHelp = help;
			t.mMenu = menu;
			return t;
		}

		@Override
		public void onEnter() {
			super.onEnter();
			// the menu draws the background again, below the help screen
			mMenu.onAcquireBackground();
			mHelp.hideExtraButtons();
			// The sign, the menu background's move and the transition all use duration_, so they
			// end at the same time.
			mHelp.animSignDisappear(duration_);
			// A positive width moves the background one window to the right.
			mMenu.getBackground().startMove(duration_, CCDirector.sharedDirector().winSize().width);
			finishAfterDuration(this, duration_);
		}
	}

	/**
	 * The loading screen of a level change is popped off and reveals the pasture below it: it
	 * opens in the middle like the loading screen of a new game.
	 */
	public static class TransitionLoadingPop extends TransitionPopScene {

		private LoadingScreen mLoading;

		public static CCTransitionScene transitionWithDuration(Class<? extends CCTransitionScene> c, float duration,
				PastureScene pasture, LoadingScreen loading) {
			// c has to be TransitionLoadingPop or a subclass of it, or the cast fails.
			TransitionLoadingPop t = (TransitionLoadingPop) transitionWithDuration(c, duration, pasture);
			t.mLoading = loading;
			return t;
		}

		@Override
		public void onEnter() {
			super.onEnter();
			// The loading screen is the outgoing scene and is drawn above the pasture, so its
			// opening uncovers the pasture.
			mLoading.startOpening(duration_);
			finishAfterDuration(this, duration_);
		}
	}

	/**
	 * Loading screen to pasture: the loading screen stays on top and opens in the middle, its two
	 * halves sliding away over the pasture.
	 */
	public static class TransitionLoadingToPasture extends CCTransitionScene {

		private LoadingScreen mLoading;

		public static CCTransitionScene transitionWithDuration(Class<? extends CCTransitionScene> c, float duration,
				PastureScene pasture, LoadingScreen loading) {
			// c has to be TransitionLoadingToPasture or a subclass of it, or the cast fails.
			TransitionLoadingToPasture t = (TransitionLoadingToPasture) transitionWithDuration(c, duration, pasture);
			t.mLoading = loading;
			return t;
		}

		@Override
		public void sceneOrder() {
			inSceneOnTop_ = false;
		}

		@Override
		public void onEnter() {
			super.onEnter();
			mLoading.startOpening(duration_);
			finishAfterDuration(this, duration_);
		}
	}

	/**
	 * Main menu to help screen. The menu's buttons scale away, its hill and sign slide out to the
	 * left with the background, and the first sign comes in from the right.
	 */
	public static class TransitionMainToHelp extends CCTransitionScene {

		private MainMenuScene mMenu;
		private HelpMenuScreen mHelp;

		public static TransitionMainToHelp createWithScenes(MainMenuScene menu, HelpMenuScreen help, float duration) {
			// The help screen is the incoming scene.
			TransitionMainToHelp t = (TransitionMainToHelp) transitionWithDuration(TransitionMainToHelp.class, duration, help);
			t.mMenu = menu;
			t.mHelp = help;
			return t;
		}

		@Override
		public void onEnter() {
			super.onEnter();
			mMenu.hideExtraButtons();
			mMenu.animHillLeftwards(duration_);
			// A negative width moves the background one window to the left, the reverse of
			// TransitionHelpToMain.
			mMenu.getBackground().startMove(duration_, -CCDirector.sharedDirector().winSize().width);
			mHelp.animSignAppear(duration_);
			finishAfterDuration(this, duration_);
		}
	}

	/**
	 * Main menu to profile screen. The menu's buttons scale away, its hill and sign move aside and
	 * the slots grow from the middle of the screen.
	 */
	public static class TransitionMainToProfile extends CCTransitionScene {

		private MainMenuScene mMenu;
		private ProfileScene mProfile;

		public static TransitionMainToProfile createWithScenes(MainMenuScene menu, ProfileScene profile, float duration) {
			TransitionMainToProfile t = (TransitionMainToProfile) transitionWithDuration(TransitionMainToProfile.class, duration, profile);
			t.mMenu = menu;
			t.mProfile = profile;
			return t;
		}

		@Override
		public void onEnter() {
			super.onEnter();
			mMenu.hideExtraButtons();
			mMenu.animHillSideways(duration_);
			// The profile starts at scale 0 and grows to 1 over duration_. The tag lets the
			// profile stop this action.
			mProfile.setScale(0);
			CCAction scale = CCScaleTo.actionWithDuration(CCScaleTo.class, duration_, 1);
			scale.setTag(TAG_SCALE);
			mProfile.runAction(scale);
			finishAfterDuration(this, duration_);
		}
	}

	/**
	 * Pasture to main menu, through white: the pause screen's way back to the menu below the
	 * pasture.
	 */
	public static class TransitionPastureToMain extends TransitionPopScene {

		public static TransitionPastureToMain createWithScene(MainMenuScene menu, float duration) {
			// The menu is the incoming scene and has to be the one directly below on the stack.
			return (TransitionPastureToMain) transitionWithDuration(TransitionPastureToMain.class, duration, menu);
		}

		@Override
		public void onEnter() {
			super.onEnter();
			// The menu stays hidden until hideOutShowIn shows it at the halfway point.
			inScene_.setVisible(false);

			CCLayerColor layer = CCLayerColor.layerWithColor(CCLayerColor.class,
					new ccColor4B(FADE_COLOR.r, FADE_COLOR.g, FADE_COLOR.b, 0));
			// z 2 puts the layer above both scenes, and the kSceneFade tag lets onExit find it.
			addChild(layer, 2, kSceneFade);
			// white comes over the pasture, the scenes are swapped below it, and it goes again
			layer.runAction(CCSequence.actions(
					(CCFadeIn) CCActionInterval.actionWithDuration(CCFadeIn.class, duration_ / 2),
					CCCallFunc.actionWithTarget(CCCallFunc.class, this, "hideOutShowIn"),
					(CCFadeOut) CCActionInterval.actionWithDuration(CCFadeOut.class, duration_ / 2),
					CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish")));
		}

		@Override
		public void onExit() {
			super.onExit();
			// Taking the fade layer off when the transition leaves keeps it from remaining a
			// child.
			removeChildByTag(kSceneFade, false);
		}
	}

	/**
	 * Profile screen back to the main menu. The slots shrink into the middle of the screen while
	 * the menu's hill and sign come back.
	 */
	public static class TransitionProfileToMain extends TransitionPopScene {

		private ProfileScene mProfile;
		private MainMenuScene mMenu;

		public static TransitionProfileToMain createWithScenes(ProfileScene profile, MainMenuScene menu, float duration) {
			// The menu is the incoming scene and has to be the one directly below the profile on
			// the stack.
			TransitionProfileToMain t = (TransitionProfileToMain) transitionWithDuration(TransitionProfileToMain.class, duration, menu);
			t.mProfile = profile;
			t.mMenu = menu;
			return t;
		}

		@Override
		public void onEnter() {
			super.onEnter();
			// the menu draws the background again, so it does not shrink with the slots
			mMenu.onAcquireBackground();
			mProfile.hideExtraButtons();
			// The reverse of TransitionMainToProfile: the profile shrinks from its current scale
			// to 0 over duration_.
			mProfile.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, duration_, 0));
			finishAfterDuration(this, duration_);
		}
	}
}
