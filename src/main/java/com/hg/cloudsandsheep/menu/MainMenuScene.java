/*
 * Builds and runs the main menu scene: a dancing sheep on a hill, a sign whose two labels start
 * the game or open help, bottom-left corner buttons, top-right sign-in and score buttons, an
 * optional feature banner and a shared animated background. init() creates the nodes in a fixed
 * order and records each tappable sprite in mTouchables under a touch constant. ccTouchBegan,
 * ccTouchMoved and ccTouchEnded use that map and the single mTouchState slot to turn one tap into
 * one action. onEnter and onExit register and remove the touch delegate, the per-frame update and
 * the safe-area listener, while update() drives the random blink timer. The visibility of the
 * sign-in buttons follows the states passed to onGooglePlusStateChanged.
 */
package com.hg.cloudsandsheep.menu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;

import com.google.games.GameHelper;
import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTransition;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.ProductFlavorsManager;
import com.hg.cloudsandsheep.cocos2dextensions.ComboAction;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.googleplus.GooglePlusController;
import com.hg.cloudsandsheep.googleplus.GpButton;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.FrameworkWrapperPlatform;

import java.util.HashMap;
import java.util.Random;

/**
 * Main menu scene.
 */
public class MainMenuScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate,
		GooglePlusController.IGooglePluseStateObserver {

	/**
	 * Tag on the blink action, so startEyeAnimation can tell whether a blink is still running on
	 * the eyes sprite.
	 */
	private static final int TAG_ANIM = 42;

	/**
	 * Hit-test height given to the corner and top buttons through setContentSize; onPress compares
	 * touch points against it.
	 */
	private static final float BUTTON_HEIGHT = 43f;

	/**
	 * Hit-test width of the corner and top buttons, and also the basis of the step between them:
	 * each init helper advances the padding to floor(pad + 45 + 10), so 0 becomes 55 and then 110.
	 */
	private static final float BUTTON_WIDTH = 45f;

	/**
	 * Height of the sheep head graphics.
	 */
	private static final float GRAPHICS_HEIGHT_HEAD = 390;

	/**
	 * Width of the sheep head graphics.
	 */
	private static final float GRAPHICS_WIDTH_HEAD = 488;

	/**
	 * Default least X pad size of the login button.
	 */
	private static final float MENU_BUTTON_LOGIN_PADDING_X = 161f / 2.0f;

	/**
	 * Default least Y pad size of the login button.
	 */
	private static final float MENU_BUTTON_LOGIN_PADDING_Y = 52 / 2.0f;

	/**
	 * Default least X pad size of the top right buttons.
	 */
	private static final float MENU_BUTTON_PADDING_X = 55f / 2.0f;

	/**
	 * Default least Y pad size of the top right buttons.
	 */
	private static final float MENU_BUTTON_PADDING_Y = 53f / 2.0f;

	/**
	 * Default least X pad size of the feature banner.
	 */
	private static final float MENU_FEATURE_BANNER_PADDING_X = 5f;

	/**
	 * Default least Y pad size of the feature banner.
	 */
	private static final float MENU_FEATURE_BANNER_PADDING_Y = 5f;

	/**
	 * Default least X pad size of the hill background.
	 */
	private static final float MENU_HILL_PADDING_X = -40f;

	/**
	 * Default least Y pad size of the hill background.
	 */
	private static final float MENU_HILL_PADDING_Y = 0f;

	/**
	 * Default least X pad size of the sheep body.
	 */
	private static final float MENU_SHEEP_BODY_PADDING_X = -40f - 2f;

	/**
	 * Default least Y pad size of the sheep body.
	 */
	private static final float MENU_SHEEP_BODY_PADDING_Y = 15f;

	/**
	 * Default least X pad size of the sheep head.
	 */
	private static final float MENU_SHEEP_HEAD_PADDING_X = 167.5f;

	/**
	 * Default least Y pad size of the sheep head.
	 */
	private static final float MENU_SHEEP_HEAD_PADDING_Y = 87f + 48f;

	/**
	 * Default least X pad size of the sheep shadow.
	 */
	private static final float MENU_SHEEP_SHADOW_PADDING_X = 104f;

	/**
	 * Default least Y pad size of the sheep shadow.
	 */
	private static final float MENU_SHEEP_SHADOW_PADDING_Y = 24f;

	/**
	 * Offset for label shadow positions.
	 */
	private static final float SHADOW_OFFSET_LABELS = 3.0f;

	/**
	 * X position of the anchor within the sheep head graphics.
	 */
	private static final float SHEEP_HEAD_ANCHOR_X = 335f;

	/**
	 * Y position of the anchor within the sheep head graphics.
	 */
	private static final float SHEEP_HEAD_ANCHOR_Y = 270f;

	/**
	 * Centre point and box size of the help label in the sign sprite's coordinates; the text is
	 * rendered into a box of this width and height.
	 */
	private static final float SIGN_LABEL_HELP_ANCHOR_X = 114.5f;
	private static final float SIGN_LABEL_HELP_ANCHOR_Y = 110f;
	private static final float SIGN_LABEL_HELP_HEIGHT = 60f;
	private static final float SIGN_LABEL_HELP_WIDTH = 160f;
	/**
	 * Centre point and box size of the start label in the sign sprite's coordinates.
	 */
	private static final float SIGN_LABEL_START_ANCHOR_X = 117f;
	private static final float SIGN_LABEL_START_ANCHOR_Y = 192f;
	private static final float SIGN_LABEL_START_HEIGHT = 70.5f;
	private static final float SIGN_LABEL_START_WIDTH = 184f;

	/**
	 * Tag shared by startScaleAway and startScaleNormal, so a new show or hide first stops the one
	 * still running on the same node.
	 */
	private static final int TAG_SCALE = 43;

	/**
	 * Minimum time until the next blink animation of the sheep.
	 */
	private static final float TIME_TO_NEXT_BLINK_ANIM_MIN = 2;

	/**
	 * Random variance of the time until the next blink animation of the sheep.
	 */
	private static final float TIME_TO_NEXT_BLINK_ANIM_VAR = 3;

	/**
	 * Touch state constant for the achievements button.
	 */
	private static final int TOUCH_MENU_BUTTON_ACHIEVEMENTS = 7;

	/**
	 * Touch state constant for the facebook button.
	 */
	private static final int TOUCH_MENU_BUTTON_FACEBOOK = 6;

	/**
	 * Touch state constant for the google play leaderboards button.
	 */
	private static final int TOUCH_MENU_BUTTON_LEADERBOARDS = 8;

	/**
	 * Touch state constant for the cloud login button.
	 */
	public static final int TOUCH_MENU_BUTTON_LOGIN = 2;

	/**
	 * Touch state constant for the options button.
	 */
	private static final int TOUCH_MENU_BUTTON_OPTIONS = 5;

	/**
	 * Touch state constant for the youtube button.
	 */
	private static final int TOUCH_MENU_BUTTON_YOUTUBE = 9;

	/**
	 * Touch state constant for the feature banner.
	 */
	private static final int TOUCH_MENU_FEATURE_BANNER = 4;

	/**
	 * Touch state constant for the help sign.
	 */
	private static final int TOUCH_MENU_HELP = 1;

	/**
	 * Touch state constant for the sheep.
	 */
	private static final int TOUCH_MENU_SHEEP = 3;

	/**
	 * Touch state constant for the start sign.
	 */
	private static final int TOUCH_MENU_START = 0;

	/**
	 * Maximum squared distance of touches for tap events.
	 */
	private static final float TOUCH_TAP_LIMIT = 30 * 30;

	/**
	 * Touch state constant - not tracking any object.
	 */
	private static final int TOUCH_UNDEFINED = -1;

	/**
	 * Top and bottom sky gradient colours as RGBA components with full alpha.
	 */
	static final CCTypes.ccColor4B GRADIENT_SKY_TOP = new CCTypes.ccColor4B(140,
			180, 255, 255);
	static final CCTypes.ccColor4B GRADIENT_SKY_BOTTOM = new CCTypes.ccColor4B(230,
			240, 255, 255);
	/**
	 * Top and bottom pasture gradient colours as RGBA components with full alpha.
	 */
	static final CCTypes.ccColor4B GRADIENT_PASTURE_TOP = new CCTypes.ccColor4B(172,
			234, 1, 255);
	static final CCTypes.ccColor4B GRADIENT_PASTURE_BOTTOM = new CCTypes.ccColor4B(76,
			186, 3, 255);

	/**
	 * Background created in init and handed to the profile and help scenes; onAcquireBackground
	 * re-attaches it here whenever it has a different parent.
	 */
	private MenuBackground mBackground;

	/**
	 * Random sheep blinking animation.
	 */
	private CCActionInterval.CCAnimate mEyeAnimBlinking;

	/**
	 * Sheep dancing animation body.
	 */
	private CCAction.CCRepeatForever mBodyAnimDancing;

	/**
	 * Bottom-left button created only under the social.buttons feature, so every use checks it for
	 * null.
	 */
	private CCSprite mButtonFacebook;

	/**
	 * Created together with mButtonFacebook under the same feature check, so the two are either
	 * both null or both set.
	 */
	private CCSprite mButtonYoutube;

	/**
	 * Bottom-left options button, created in every init, which is why repositionButtons uses it
	 * without a null check.
	 */
	private CCSprite mButtonOptions;

	/**
	 * Scene's constants.
	 */
	private Constants mConstants;

	/**
	 * Framework specific graphics.
	 */
	private MenuGraphics mFrameSupply;

	/**
	 * This activity instance.
	 */
	private MainGroup mMainActivity;

	/**
	 * Scene's random number generator.
	 */
	private Random mRandom;

	/**
	 * Anchored at its bottom-right corner on the right safe-area edge; the start and help labels
	 * are its children, so they move with it in the animHill methods.
	 */
	private CCSprite mSign;

	/**
	 * Child of the hill, swayed left and right in step with the body dance.
	 */
	private CCSprite mSheepShadow;

	/**
	 * Child of the head; the blink animation swaps its frames.
	 */
	private CCSprite mSheepEyes;

	/**
	 * Running timer until the next sheep blink animation.
	 */
	private float mTimer;

	/**
	 * Touch transition start point.
	 */
	private CGGeometry.CGPoint mTouchStart;

	/**
	 * Touch target.
	 */
	private int mTouchState;

	/**
	 * Dynamic list of touchable menu entries.
	 */
	private HashMap<Integer, CCSprite> mTouchables;

	/**
	 * Size of window in absolute pixels.
	 */
	private CGGeometry.CGSize mScreenSize;

	/**
	 * Root of the sheep group: the shadow and body hang below it, so moving or scaling the hill
	 * carries the whole sheep.
	 */
	private CCSprite mHill;

	/**
	 * Child of the body, with an off-centre anchor so the dance rotation pivots at that point.
	 */
	private CCSprite mSheepHead;

	/**
	 * Carries the dance frame loop and serves as the sheep's hit area.
	 */
	private CCSprite mSheepBody;

	/**
	 * Start label, the touch target that leads into the game.
	 */
	private CCLabelTTF mSignLabelStart;

	/**
	 * Help label, the touch target that opens the help screen.
	 */
	private CCLabelTTF mSignLabelHelp;

	/**
	 * Created only when useGooglePlayServices is true; onGooglePlusStateChanged finds it through
	 * mTouchables.
	 */
	private GpButton mButtonLogin;

	/**
	 * Top-right button, created only with Play services and shown only while signed in.
	 */
	private CCSprite mButtonAchievements;

	/**
	 * Top-right button next to achievements, with the same creation and visibility rules.
	 */
	private CCSprite mButtonLeaderboards;

	/**
	 * Created only when the cs2.feature.banner feature is configured.
	 */
	private CCSprite mFeatureBanner;

	/**
	 * Drawn at the left end of the top-right row; it is never put in mTouchables, so it only shows
	 * and hides and never reacts to taps.
	 */
	private CCSprite mGpIcon;

	/**
	 * Kept so that onExit removes the same listener instance that onEnter registered.
	 */
	private FrameworkWrapperPlatform.SafeAreaChangeListener safeAreaChangeListener;

	/**
	 * Constructor initializing base information to load and display the menu
	 * screen.
	 * 
	 * @param activity
	 *            Activity the scene is created for
	 */
	public MainMenuScene(MainGroup activity, MenuGraphics frameSupply,
			Constants constants, Random rand) {
		// Only stores the collaborators; the nodes are built later in init(), which
		// createWithActivity calls.
		super();
		mFrameSupply = frameSupply;
		mMainActivity = activity;
		mConstants = constants;
		mRandom = rand;
	}

	/**
	 * Factory that uses the shared MenuGraphics instance and calls init(), so the scene is fully
	 * built before it is returned.
	 */
	public static MainMenuScene createWithActivity(MainGroup groupActivity,
			Constants constants, Random rand) {
		MenuGraphics frameSupply = MenuGraphics.getInstance();
		MainMenuScene scene = new MainMenuScene(groupActivity, frameSupply,
				constants, rand);
		scene.init();
		return scene;
	}

	private void initAnimations() {
		// The first blink fires after 2 + nextFloat() * 3 seconds, a value in [2, 5); for example,
		// nextFloat() = 0.5 gives 3.5 s.
		mTimer = TIME_TO_NEXT_BLINK_ANIM_MIN + mRandom.nextFloat()
				* TIME_TO_NEXT_BLINK_ANIM_VAR;
		// One blink action instance is re-run on the eyes for every blink; its tag lets
		// startEyeAnimation skip a start while that instance is still running.
		mEyeAnimBlinking = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, 
				mFrameSupply.getAnimMenuSheepBlinking(), false);
		mEyeAnimBlinking.setTag(TAG_ANIM);
		// The body frame animation loops forever; startDancingAnimBody starts it once.
		mBodyAnimDancing = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, 
				CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
						mFrameSupply.getAnimMenuSheepDancing(),
						false));
		
		mEyeAnimBlinking.setTag(TAG_ANIM);
	}

	/**
	 * Places the achievements button in the top-right row at the given padding from the right edge
	 * and returns the padding for the next slot.
	 */
	private int initButtonAchievement(int pad) {
		CCSpriteFrame frame = mFrameSupply.getMenuButtonAchievements();
		mButtonAchievements = initTopButton(pad, frame);
		mTouchables.put(TOUCH_MENU_BUTTON_ACHIEVEMENTS, mButtonAchievements);
		return (int) Math.floor(pad + BUTTON_WIDTH + 10);
	}

	/**
	 * Places the Facebook button in the bottom-left row, counting from the left edge, and returns
	 * the next left padding.
	 */
	private int initButtonFacebook(int pad) {
		CCSpriteFrame frame = mFrameSupply.getMenuButtonFacebook();
		mButtonFacebook = initCornerButton(pad, frame);
		mTouchables.put(TOUCH_MENU_BUTTON_FACEBOOK, mButtonFacebook);
		return (int) Math.floor(pad + BUTTON_WIDTH + 10);
	}

	/**
	 * Places the leaderboards button one slot further left in the top-right row and returns the
	 * next padding.
	 */
	private int initButtonLeaderboards(int pad) {
		CCSpriteFrame frame = mFrameSupply.getMenuButtonLeaderboards();
		mButtonLeaderboards = initTopButton(pad, frame);
		mTouchables.put(TOUCH_MENU_BUTTON_LEADERBOARDS, mButtonLeaderboards);
		return (int) Math.floor(pad + BUTTON_WIDTH + 10);
	}

	/**
	 * The login button is wider, so its centre sits half its width (80.5) in from the padding, and
	 * the returned padding adds the other half. With pad 0, (int) 80.5 = 80 puts the centre at
	 * width - 80, and the method returns (int) 160.5 = 160.
	 */
	private int initButtonLogin(int pad) {
		mButtonLogin = new GpButton(this, mFrameSupply, mConstants);
		mButtonLogin.init();
		mButtonLogin.setAnchorPoint(0.5f, 0.5f);
		pad = (int) (pad + MENU_BUTTON_LOGIN_PADDING_X);
		mButtonLogin.setPosition(mScreenSize.width - pad,
				mScreenSize.height - MENU_BUTTON_LOGIN_PADDING_Y);
		addChild(mButtonLogin, 100);
		initButtonShadow(mFrameSupply.getFacebookFrameButtonLogin(), mButtonLogin);
		// The content size is set after the shadow is added; onPress hit-tests against this 154 x
		// 45 box.
		mButtonLogin.setContentSize(154, 45);
		// Starts invisible at scale 0; startScaleNormal grows it in once the enter transition has
		// finished.
		mButtonLogin.setScale(0);
		mTouchables.put(TOUCH_MENU_BUTTON_LOGIN, mButtonLogin);
		return (int) (pad + MENU_BUTTON_LOGIN_PADDING_X);
	}

	/**
	 * Places the options button first in the bottom-left row and returns the next left padding.
	 */
	private int initButtonOptions(int pad) {
		CCSpriteFrame frame = mFrameSupply.getPauseButtonOptions();
		mButtonOptions = initCornerButton(pad, frame);
		mTouchables.put(TOUCH_MENU_BUTTON_OPTIONS, mButtonOptions);
		return (int) Math.floor(pad + BUTTON_WIDTH + 10);
	}

	/**
	 * Adds a black copy of the frame at 120 opacity behind the button at z -1, anchored to the
	 * button's bottom-left and offset 1 left and 2 down, so it reads as a drop shadow and scales
	 * with its parent.
	 */
	private CCSprite initButtonShadow(CCSpriteFrame frame, CCSprite button) {
		CCSprite buttonShadow = CCSprite.spriteWithSpriteFrame(frame);
		buttonShadow.setAnchorPoint(0, 0);
		buttonShadow.setPosition(-1, -2);
		buttonShadow.setColor(0, 0, 0);
		buttonShadow.setOpacity(120);
		button.addChild(buttonShadow, -1);
		return buttonShadow;
	}

	/**
	 * Places the YouTube button after Facebook in the bottom-left row and returns the next left
	 * padding.
	 */
	private int initButtonYoutube(int pad) {
		CCSpriteFrame frame = mFrameSupply.getMenuButtonYoutube();
		mButtonYoutube = initCornerButton(pad, frame);
		mTouchables.put(TOUCH_MENU_BUTTON_YOUTUBE, mButtonYoutube);
		return (int) Math.floor(pad + BUTTON_WIDTH + 10);
	}

	/**
	 * Bottom-left row slot: the centre x is pad + 27.5 and the centre y is 26.5 above the bottom
	 * edge; with pad 55 the centre is at (82.5, 26.5).
	 */
	private CCSprite initCornerButton(int pad, CCSpriteFrame frame) {
		CCSprite button = CCSprite.spriteWithSpriteFrame(frame);
		button.setAnchorPoint(0.5f, 0.5f);
		button.setPosition(pad + MENU_BUTTON_PADDING_X, MENU_BUTTON_PADDING_Y);
		addChild(button, 100);
		initButtonShadow(frame, button);
		// A fixed content size makes each corner button hit-test as 45 x 43, whatever the size of
		// its frame.
		button.setContentSize(BUTTON_WIDTH, BUTTON_HEIGHT);
		// Buttons start at scale 0 and grow in through startScaleNormal in
		// onEnterTransitionDidFinish.
		button.setScale(0);
		return button;
	}

	/**
	 * Puts the banner in the bottom-right corner at x = width - right inset - half its width - 5
	 * and y = half its height + 5. For example, width 800, no inset and a 100 x 50 frame give
	 * (745, 30).
	 */
	private void initFeatureBanner() {
		CCSpriteFrame frame = mFrameSupply.getFeatureBanner();
		mFeatureBanner = CCSprite.spriteWithSpriteFrame(frame);
		mFeatureBanner.setAnchorPoint(0.5f, 0.5f);
		float safeArea = FrameworkWrapper
				.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.RIGHT.ordinal());
		mFeatureBanner.setPosition(mScreenSize.width - safeArea - mFeatureBanner.contentSize().width * 0.5f
				- MENU_FEATURE_BANNER_PADDING_X,
				mFeatureBanner.contentSize().height * 0.5f + MENU_FEATURE_BANNER_PADDING_Y);
		CCSprite featureBannerShadow = CCSprite.spriteWithSpriteFrame(frame);
		featureBannerShadow.setAnchorPoint(0, 0);
		featureBannerShadow.setPosition(-1, -2);
		featureBannerShadow.setColor(0, 0, 0);
		featureBannerShadow.setOpacity(120);
		// Z order 550 draws the banner above the sign, which sits at 500.
		addChild(mFeatureBanner, 550);
		mFeatureBanner.addChild(featureBannerShadow, -1);
		// Hidden at scale 0 until onEnterTransitionDidFinish scales it in.
		mFeatureBanner.setScale(0);
		mTouchables.put(TOUCH_MENU_FEATURE_BANNER, mFeatureBanner);
	}

	/**
	 * Builds the hierarchy hill → shadow and body → head → eyes; children move, rotate and scale
	 * with their parents, so the dance and the hill slides only animate a few nodes.
	 */
	private void initHillAndSheep() {
		mHill = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuHill());
		mHill.setAnchorPoint(0f, 0f);
		mHill.setPosition(MENU_HILL_PADDING_X, MENU_HILL_PADDING_Y);

		mSheepShadow = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuSheepShadow());
		mSheepShadow.setAnchorPoint(0f, 0f);
		mSheepShadow.setPosition(MENU_SHEEP_SHADOW_PADDING_X, MENU_SHEEP_SHADOW_PADDING_Y);

		mSheepBody = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuSheepBodyDefault());
		mSheepBody.setAnchorPoint(0f, 0f);
		// In the hill's coordinates the body sits at x = -42 + 104 = 62 and y = 15 + 24 = 39.
		mSheepBody.setPosition(MENU_SHEEP_BODY_PADDING_X + 104, MENU_SHEEP_BODY_PADDING_Y + 24);

		mSheepHead = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuSheepHead());
		// The anchor is in normalised units, 335/488 ≈ 0.69 and 270/390 ≈ 0.69, so the head
		// rotates about that point of its graphic instead of its centre.
		mSheepHead.setAnchorPoint(SHEEP_HEAD_ANCHOR_X / GRAPHICS_WIDTH_HEAD,
				SHEEP_HEAD_ANCHOR_Y / GRAPHICS_HEIGHT_HEAD);
		mSheepHead.setPosition(MENU_SHEEP_HEAD_PADDING_X, MENU_SHEEP_HEAD_PADDING_Y);

		mSheepEyes = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuSheepEyesOpen());
		mSheepEyes.setAnchorPoint(0, 0);
		mSheepEyes.setPosition(0, 0);

		addChild(mHill, 50);
		mHill.addChild(mSheepShadow, 10);
		mHill.addChild(mSheepBody, 10);
		mSheepBody.addChild(mSheepHead, 10);
		mSheepHead.addChild(mSheepEyes, 10);
		// The body, not the hill, is the sheep's hit area; a tap on it only starts a blink.
		mTouchables.put(TOUCH_MENU_SHEEP, mSheepBody);
		
		// Needs the actions from initAnimations, which init builds first.
		startDancingAnimations();

		// Shrink the hill on screens narrower than 480 pixels
		float scale = CCDirector.sharedDirector().winSize().width / 480f;
		// For example, a 400-wide window gives 0.833; windows 480 or wider keep the hill at scale
		// 1.
		if (scale < 1)
			mHill.setScale(scale);
	}

	/**
	 * The controller icon takes one standard slot left of the current padding at the top edge,
	 * with no shadow or fixed hit size; the returned padding adds a full slot of 27.5 * 2 = 55.
	 */
	private int initIconController(int pad) {
		mGpIcon = CCSprite.spriteWithSpriteFrameName("menu_controller.png");
		mGpIcon.setAnchorPoint(0.5f, 0.5f);
		mGpIcon.setPosition(mScreenSize.width - pad - MENU_BUTTON_PADDING_X,
				mScreenSize.height - MENU_BUTTON_PADDING_Y);
		addChild(mGpIcon, 100);
		mGpIcon.setScale(0);
		return (int) Math.floor(pad + MENU_BUTTON_PADDING_X * 2);
	}

	/**
	 * Each label is rendered black and then tinted, and a second black copy at 100 opacity, offset
	 * by (3, -3) as a child at z -1, acts as its drop shadow. Both texts come from string
	 * resources.
	 */
	private void initLabels() {
		CCTypes.ccColor3B colorLetter = new CCTypes.ccColor3B(0, 0, 0);
		Typeface font = mConstants.fontMainMenuSign;
		String label = ResHandler.getString(2131821037);
		String helpLabel = ResHandler.getString(2131821009);
		mSignLabelStart = LabelTTF.labelRect(label, SIGN_LABEL_START_WIDTH,
				SIGN_LABEL_START_HEIGHT, Paint.Align.CENTER, font,
				48, colorLetter);
		mSignLabelStart.setAnchorPoint(0.5f, 0.5f);
		mSignLabelStart.setPosition(SIGN_LABEL_START_ANCHOR_X, SIGN_LABEL_START_ANCHOR_Y);
		// The tint is applied over the black-rendered text, while the shadow copy stays black.
		mSignLabelStart.setColor(255, 251, 190);
		// The two labels tilt in opposite directions, -3.75 and 2 degrees.
		mSignLabelStart.setRotation(-3.75f);

		CCSprite labelStartShadow = LabelTTF.labelRect(label,
				SIGN_LABEL_START_WIDTH, SIGN_LABEL_START_HEIGHT,
				Paint.Align.CENTER, font, 48);
		labelStartShadow.setAnchorPoint(0, 0);
		labelStartShadow.setPosition(SHADOW_OFFSET_LABELS, -SHADOW_OFFSET_LABELS);
		labelStartShadow.setColor(0, 0, 0);
		labelStartShadow.setOpacity(100);

		mSignLabelHelp = LabelTTF.labelRect(helpLabel, SIGN_LABEL_HELP_WIDTH,
				SIGN_LABEL_HELP_HEIGHT, Paint.Align.CENTER, font,
				48, colorLetter);
		mSignLabelHelp.setAnchorPoint(0.5f, 0.5f);
		mSignLabelHelp.setPosition(SIGN_LABEL_HELP_ANCHOR_X, SIGN_LABEL_HELP_ANCHOR_Y);
		mSignLabelHelp.setColor(255, 251, 190);
		mSignLabelHelp.setRotation(2);

		CCSprite labelHelpShadow = LabelTTF.labelRect(helpLabel,
				SIGN_LABEL_HELP_WIDTH, SIGN_LABEL_HELP_HEIGHT,
				Paint.Align.CENTER, font, 48);
		labelHelpShadow.setAnchorPoint(0, 0);
		labelHelpShadow.setPosition(SHADOW_OFFSET_LABELS, -SHADOW_OFFSET_LABELS);
		labelHelpShadow.setColor(0, 0, 0);
		labelHelpShadow.setOpacity(100);

		// The labels are children of the sign, so the sign must already exist; initMenuSign
		// creates it before calling here.
		mSign.addChild(mSignLabelStart, 10);
		mSignLabelStart.addChild(labelStartShadow, -1);
		mSign.addChild(mSignLabelHelp, 15);
		mSignLabelHelp.addChild(labelHelpShadow, -1);
		// The labels, not the sign sprite, are the hit areas for start and help.
		mTouchables.put(TOUCH_MENU_START, mSignLabelStart);
		mTouchables.put(TOUCH_MENU_HELP, mSignLabelHelp);
	}

	/**
	 * Anchored at the bottom-right, so the sign's right edge sits on the right safe-area inset,
	 * with its bottom on the screen bottom.
	 */
	private void initMenuSign() {
		mSign = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuSign());
		mSign.setAnchorPoint(1f, 0f);
		float safeArea = FrameworkWrapper
				.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.RIGHT.ordinal());
		mSign.setPosition(mScreenSize.width - safeArea, 0);
		addChild(mSign, 500);
		initLabels();
	}

	/**
	 * Top-right row slot: the centre x is width - pad - 27.5 and the centre y is height - 26.5;
	 * with pad 160 after the login button, x = width - 187.5.
	 */
	private CCSprite initTopButton(int pad, CCSpriteFrame frame) {
		CCSprite button = CCSprite.spriteWithSpriteFrame(frame);
		button.setAnchorPoint(0.5f, 0.5f);
		button.setPosition(mScreenSize.width - pad - MENU_BUTTON_PADDING_X,
				mScreenSize.height - MENU_BUTTON_PADDING_Y);
		addChild(button, 100);
		initButtonShadow(frame, button);
		button.setContentSize(BUTTON_WIDTH, BUTTON_HEIGHT);
		button.setScale(0);
		return button;
	}

	/**
	 * Checks whether the given location lies within the given sprite.
	 * 
	 * @param button
	 * @param location
	 */
	private boolean onPress(CCSprite button, CGGeometry.CGPoint location) {
		// Converting to the sprite's local space accounts for the position, anchor, scale and
		// rotation of the sprite and its parents; points on the edges count as inside.
		CGGeometry.CGPoint nodeLocation = button.convertToNodeSpace(location);
		float sWidth = button.contentSize().width;
		float sHeight = button.contentSize().height;
		if (0 <= nodeLocation.x && nodeLocation.x <= sWidth && 0 <= nodeLocation.y
				&& nodeLocation.y <= sHeight) {
			return true;
		}
		return false;
	}

	/**
	 * Function called when the start button is touched.
	 */
	private void onStartGame() {
		// Returns the label to scale 1 before the scene change. With any save game the profile
		// chooser opens through its own transition; without one the background loop fades out and
		// a loading screen for slot 0 is pushed behind a 0.5 s white fade.
		startScaleDown(mSignLabelStart);
		if (mMainActivity.savegameHasAny()) {
			// Scene creation and the push are queued onto the GL thread of the director's view.
			CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {

				@Override
				public void run() {
					ProfileScene profileScene = ProfileScene.create(mMainActivity,
							mConstants, mFrameSupply, mBackground);
					MenuTransitions.TransitionMainToProfile transition = 
							MenuTransitions.TransitionMainToProfile.createWithScenes(MainMenuScene.this, profileScene, 0.5f);
					CCDirector.sharedDirector().pushScene(transition);
				}
	
			});
		} else {
			mBackground.fadeOutLoop();
			CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {

				@Override
				public void run() {
					CCTransition.CCTransitionFade fade = CCTransition.CCTransitionFade.transitionWithDuration(
							CCTransition.CCTransitionFade.class, 0.5f,
							LoadingScreen.createWithTargetSlot(0, mMainActivity, mConstants),
							new CCTypes.ccColor3B(255, 255, 255));
					CCDirector.sharedDirector().pushScene(fade);
				}
	
			});
		}
		
	}

	/**
	 * Function called when the help button is touched.
	 */
	private void onStartHelp() {
		// Returns the label to scale 1, then pushes the help screen with the shared background
		// through a 0.5 s transition on the GL thread.
		startScaleDown(mSignLabelHelp);
		CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {

			@Override
			public void run() {
				HelpMenuScreen helpScreen = HelpMenuScreen.create(mMainActivity, mConstants, mFrameSupply, mBackground);
				MenuTransitions.TransitionMainToHelp transition = 
						MenuTransitions.TransitionMainToHelp.createWithScenes(MainMenuScene.this, helpScreen, 0.5f);
				CCDirector.sharedDirector().pushScene(transition);
			}

		});
	}
	
	@SuppressLint("NewApi")
	private void openActionBar() {
		// Shows the configuration dialog built by MainGroup; onTouchedButtonOptions calls it on
		// the UI thread.
		MainGroup.getMainGroupInstance().createConfigMenuDialog().show();
	}
	
	private void openOldOptionsMenu() {
		// new Handler() binds to the calling thread's Looper, so the caller needs a thread that
		// has one; the options menu opens 300 ms later.
		new Handler().postDelayed(new Runnable(){
	        public void run() {
	        	MainGroup.getMainGroupInstance().openOptionsMenu();
	        }
	    }, 300L);
	}

	private void repositionButtons() {
		// Re-applies the layout from init with the current safe-area insets; the padding
		// arithmetic matches the init helpers, so each button keeps the same slot.
		float safeAreaLeft = FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.LEFT.ordinal());
		int padLeft = (int) safeAreaLeft;
		mButtonOptions.setPosition(padLeft + MENU_BUTTON_PADDING_X,
				MENU_BUTTON_PADDING_Y);
		padLeft = (int) Math.floor(padLeft + BUTTON_WIDTH + 10);
		// Facebook and YouTube are created together under the social.buttons feature, so both are
		// moved or neither is.
		if (mButtonFacebook != null && mButtonYoutube != null) {
			mButtonFacebook.setPosition(padLeft + MENU_BUTTON_PADDING_X,
					MENU_BUTTON_PADDING_Y);
			padLeft = (int) Math.floor(padLeft + BUTTON_WIDTH + 10);
			mButtonYoutube.setPosition(padLeft + MENU_BUTTON_PADDING_X,
					MENU_BUTTON_PADDING_Y);
		}
		float safeAreaRight = FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.RIGHT.ordinal());
		int padRight = (int) safeAreaRight;
		// Uses the same condition as init, so only buttons that were created get positioned.
		if (ProductFlavorsManager.useGooglePlayServices()) {
			padRight = (int) (padRight + MENU_BUTTON_LOGIN_PADDING_X);
			mButtonLogin.setPosition(mScreenSize.width - padRight, mScreenSize.height
					- MENU_BUTTON_LOGIN_PADDING_Y);
			padRight = (int) (padRight + MENU_BUTTON_LOGIN_PADDING_X);
			mButtonAchievements.setPosition(mScreenSize.width - padRight
					- MENU_BUTTON_PADDING_X, mScreenSize.height
					- MENU_BUTTON_PADDING_Y);
			padRight = (int) Math.floor(padRight + BUTTON_WIDTH + 10);
			mButtonLeaderboards.setPosition(mScreenSize.width - padRight
					- MENU_BUTTON_PADDING_X, mScreenSize.height
					- MENU_BUTTON_PADDING_Y);
			padRight = (int) Math.floor(padRight + BUTTON_WIDTH + 10);
		}
		// The icon follows whatever padding the sign-in buttons left, as in initIconController.
		mGpIcon.setPosition(mScreenSize.width - padRight - MENU_BUTTON_PADDING_X,
				mScreenSize.height - MENU_BUTTON_PADDING_Y);
		// The banner exists only under its feature flag; its position formula matches
		// initFeatureBanner.
		if (mFeatureBanner != null) {
			mFeatureBanner.setPosition(mScreenSize.width - FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.RIGHT.ordinal())
					- mFeatureBanner.contentSize().width * 0.5f
					- MENU_FEATURE_BANNER_PADDING_X,
					mFeatureBanner.contentSize().height * 0.5f
							+ MENU_FEATURE_BANNER_PADDING_Y);
		}
		// Moves the sign to the current right inset, matching initMenuSign.
		mSign.setPosition(mScreenSize.width - safeAreaRight, 0);
	}

	/**
	 * The shadow sways left and then right: moves of (-5, -1) and (5, -1), each followed by its
	 * reverse, at 30/101 s per step, so one loop takes about 1.19 s.
	 */
	private void startDancingAnimBody() {
		if (mSheepBody == null)
			return;
		// Reuses the single body action created in initAnimations.
		mSheepBody.runAction(mBodyAnimDancing);	
		// The method is called through CCMoveTo, but it builds the class passed in, CCMoveBy, so
		// the offsets are relative and reverse() undoes them.
		CCActionInterval.CCMoveBy shadowDancing0 = CCActionInterval.CCMoveTo.actionWithDuration(
				CCActionInterval.CCMoveBy.class, 30f / 101f, -5,-1);
		CCActionInterval.CCMoveBy shadowDancing1 = CCActionInterval.CCMoveTo.actionWithDuration(
				CCActionInterval.CCMoveBy.class, 30f / 101f, 5,-1);
		CCAction.CCRepeatForever shadowDancing = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCSequence.actions(shadowDancing0,
						shadowDancing0.reverse(), shadowDancing1,
						shadowDancing1.reverse()));
		mSheepShadow.runAction(shadowDancing);
	}

	/**
	 * Eight moves of 15/101 s and four rotations of 30/101 s each total 120/101 s, the same period
	 * as the shadow sway, so the head stays in step with the body. Each move is followed by its
	 * reverse, so the head is back where it started after every half cycle.
	 */
	private void startDancingAnimHead() {
		if (mSheepHead == null)
			return;
		CCActionInterval.CCMoveBy headMove0 = CCActionInterval.CCMoveTo.actionWithDuration(
				CCActionInterval.CCMoveBy.class, 15f / 101f, -6, 0);
		CCActionEase.CCEaseSineOut headMove0Easing = CCActionEase.actionWithAction(
				CCActionEase.CCEaseSineOut.class,
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, 15f / 101f,
						-8, -2));

		CCActionInterval.CCMoveBy headMove1 = CCActionInterval.CCMoveTo.actionWithDuration(
				CCActionInterval.CCMoveBy.class, 15f / 101f, 7.5f, 0);
		CCActionEase.CCEaseSineOut headMove1Easing = CCActionEase.actionWithAction(
				CCActionEase.CCEaseSineOut.class,
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, 15f / 101f,
						7.5f, -5));

		CCAction.CCRepeatForever headMove = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCSequence.actions(headMove0,
						headMove0Easing, headMove0Easing.reverse(),
						headMove0.reverse(), headMove1, headMove1Easing,
						headMove1Easing.reverse(), headMove1.reverse()));

		// Headrotation
		CCActionEase.CCEaseSineOut headRotate0 = CCActionEase.actionWithAction(
				CCActionEase.CCEaseSineOut.class, CCActionInterval.CCRotateTo.actionWithDuration(
								CCActionInterval.CCRotateTo.class, 30f / 101f, -8));
		CCActionEase.CCEaseSineIn headRotate1 = CCActionEase
				.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCRotateTo
						.actionWithDuration(CCActionInterval.CCRotateTo.class, 30f / 101f, 0));
		CCActionEase.CCEaseSineOut headRotate2 = CCActionEase.actionWithAction(
				CCActionEase.CCEaseSineOut.class, CCActionInterval.CCRotateTo.actionWithDuration(
								CCActionInterval.CCRotateTo.class, 30f / 101f, 8));
		// The rotation swings 0 → -8 → 0 → 8 → 0 degrees; headRotate1 is used twice to return to 0
		// from both sides.
		CCAction.CCRepeatForever headRotate = CCAction.CCRepeatForever.actionWithAction(
				CCAction.CCRepeatForever.class, CCActionInterval.CCSequence.actions(headRotate0, headRotate1,
						headRotate2, headRotate1));

		// Both looping actions are passed with their target to ComboAction, so a single runAction
		// on the head starts them together.
		ComboAction comboAction = ComboAction.actionWithTwo(ComboAction.class, mSheepHead, headMove, mSheepHead,
				headRotate);
		mSheepHead.runAction(comboAction);
	}

	/**
	 * Called from initHillAndSheep once the body, shadow and head exist.
	 */
	private void startDancingAnimations() {
		startDancingAnimBody();
		startDancingAnimHead();
	}
	

	/**
	 * Does nothing before the eyes and the blink action exist, or while the blink tagged TAG_ANIM
	 * is still running, so repeated taps or timer expiries cannot restart a blink midway.
	 */
	private void startEyeAnimation() {
		if (mSheepEyes == null || mEyeAnimBlinking == null)
			return;
		if (mSheepEyes.getActionByTag(TAG_ANIM) == null)
			mSheepEyes.runAction(mEyeAnimBlinking);
	}

	/**
	 * Starts an action scaling the given node away and hiding it, with
	 * optional delay.
	 * 
	 * @param node
	 * @param delay
	 */
	private void startScaleAway(CCNode node, float delay) {
		// Stops any earlier tagged show or hide first, then scales to 0 over 0.3 s and hides the
		// node; a positive delay puts a wait in front, which staggers several buttons.
		CCAction scale = null;
		node.stopActionByTag(TAG_SCALE);
		if (delay > 0) {
			scale = CCActionInterval.CCSequence.actions(
					(CCActionInterval.CCDelayTime) CCActionInterval.actionWithDuration(
							CCActionInterval.CCDelayTime.class, delay),
					CCActionInterval.CCScaleTo.actionWithDuration(
							CCActionInterval.CCScaleTo.class, 0.3f, 0f),
					CCAction.action(CCActionInstant.CCHide.class));
		} else {
			scale = CCActionInterval.CCSequence.actions(
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f,
							0f),
					CCAction.action(CCActionInstant.CCHide.class));
		}
		scale.setTag(TAG_SCALE);
		node.runAction(scale);
	}

	/**
	 * Starts an action scaling a button back to 1.
	 * 
	 * @param button
	 */
	private void startScaleDown(CCSprite button) {
		// Release feedback. stopAllActions also cancels a running tagged show or hide on the
		// button, so a release during a reveal leaves it at scale 1.
		CCAction scale = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,
				0.1f, 1f);
		button.stopAllActions();
		button.runAction(scale);
	}

	/**
	 * Shows the node and starts an action scaling it to 1.
	 * 
	 * @param node
	 */
	private void startScaleNormal(CCNode node) {
		// Visibility is restored before scaling, so nodes hidden by startScaleAway reappear;
		// stopping the tagged action keeps a pending hide from finishing afterwards.
		node.setVisible(true);
		node.stopActionByTag(TAG_SCALE);
		CCAction scale = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,
				0.1f, 1f);
		scale.setTag(TAG_SCALE);
		node.runAction(scale);
	}

	/**
	 * Starts an action scaling a button up to 1.1.
	 * 
	 * @param button
	 */
	private void startScaleUp(CCSprite button) {
		// Press feedback when a touch lands on a target; startScaleDown brings it back to 1 on
		// release or when the finger drifts away.
		CCAction scale = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class,
				0.1f, 1.1f);
		button.stopAllActions();
		button.runAction(scale);
	}

	/**
	 * update() has already subtracted delta, so this only checks expiry: at 0 or below a blink
	 * starts and the timer reloads with a new wait of 2 to 5 s.
	 */
	private void updateEyeAnimation(float delta) {
		if (mTimer <= 0) {
			startEyeAnimation();
			mTimer = TIME_TO_NEXT_BLINK_ANIM_MIN + mRandom.nextFloat()
					* TIME_TO_NEXT_BLINK_ANIM_VAR;
		}
	}

	/**
	 * Slides the sign and the hill back to their resting positions from init, the right safe edge
	 * and x = -40, stopping any slide still running so two moves on one node don't overlap;
	 * onEnter calls this with 0.5 s.
	 */
	public void animHillBack(float duration) {
		mSign.stopAllActions();
		mHill.stopAllActions();
		CCActionEase.CCEaseSineInOut hillAlign = CCActionEase
				.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCMoveTo
						.actionWithDuration(CCActionInterval.CCMoveTo.class, duration,
								mScreenSize.width - FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.RIGHT.ordinal()), 0f));
		mSign.runAction(hillAlign);
		CCActionEase.CCEaseSineInOut hillAlignMore = CCActionEase
				.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCMoveTo
						.actionWithDuration(CCActionInterval.CCMoveTo.class, duration,
								MENU_HILL_PADDING_X, 0f));
		mHill.runAction(hillAlignMore);
	}

	/**
	 * Eases the hill one screen width left of its rest position; on an 800-wide window it ends at
	 * x = -840.
	 */
	public void animHillLeftwards(float duration) {
		CCActionEase.CCEaseSineInOut hillSlide = CCActionEase
				.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCMoveTo
						.actionWithDuration(CCActionInterval.CCMoveTo.class, duration,
								MENU_HILL_PADDING_X - mScreenSize.width, 0f));
		mHill.runAction(hillSlide);
		CCActionEase.CCEaseSineInOut signSlide = CCActionEase
				.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCMoveTo
						.actionWithDuration(CCActionInterval.CCMoveTo.class, duration,
								-mScreenSize.width + mScreenSize.width, 0f));
		mSign.runAction(signSlide);
	}

	/**
	 * Eases the hill to (-383, -80) and pushes the sign 343 past the right edge and 80 down,
	 * accelerating as it goes.
	 */
	public void animHillSideways(float duration) {
		CCActionEase.CCEaseSineIn hillMovement = CCActionEase
				.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCMoveTo
						.actionWithDuration(CCActionInterval.CCMoveTo.class, duration, -383f, -80f));
		mHill.runAction(hillMovement);
		CCActionEase.CCEaseSineIn signMovement = CCActionEase
				.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCMoveTo
						.actionWithDuration(CCActionInterval.CCMoveTo.class, duration, mScreenSize.width
								+ 343f, -80f));
		mSign.runAction(signMovement);
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		// Ignores key releases while the dispatcher's getLastTouchAge() is below 200.
		if (CCTouchDispatcher.sharedDispatcher().getLastTouchAge() < 200)
			return;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Back first closes a visible action bar, posted to the UI thread because Android
			// views must be changed there; only when no bar is showing does it push the quit
			// confirmation scene.
			if (MainGroup.getMainGroupInstance().isActionBarShowing()) {
				MainGroup.getMainGroupInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						MainGroup.getMainGroupInstance().hideActionBar();
					}
					
				});
			} else {
				QuitGameScreen layer = new QuitGameScreen(mMainActivity, this, mFrameSupply,
						mConstants, ResHandler.getString(2131821008));
				layer.init();
				CCDirector.sharedDirector().pushScene(layer);
			}

			break;
		}
		}

	}

	/**
	 * Only one touch is tracked at a time: while mTouchState holds a target, further touches pass
	 * through. The point is converted to GL coordinates and tested against each touchable, and
	 * HashMap iteration order decides which one wins where sprites overlap.
	 */
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// Return true to claim the touch event, false to propagate it.
		if (mTouchState != TOUCH_UNDEFINED) {
			return false;
		}
		CGGeometry.CGPoint location = touch.locationInView();
		location = CCDirector.sharedDirector().convertToGL(location);
		mTouchStart.set(location);
		for (int key : mTouchables.keySet()) {
			CCSprite sprite = mTouchables.get(key);
			if (onPress(sprite, location)) {
				// A hit on the sheep only starts a blink and the scan continues; if no other
				// touchable matches, the touch is not claimed.
				if (key == TOUCH_MENU_SHEEP) {
					startEyeAnimation();
				} else if (key == TOUCH_MENU_BUTTON_LOGIN
						&& mMainActivity.googlePlusHelper
								.getCurrentState() == 1) {
					// In sign-in state 1 the login button claims the touch without recording a
					// target, so its release triggers nothing.
					return true;
				} else {
					// Records the target for ccTouchEnded, enlarges it and plays haptic feedback.
					mTouchState = key;
					startScaleUp(sprite);
					HapticLayer.getInstance().playDefaultButton();
					return true;
				}
			}
		}
		// No touchable matched, so the touch is left for other delegates.
		mTouchState = TOUCH_UNDEFINED;
		return false;
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		// A cancelled touch is handled as a release, so a still-tracked target fires its action.
		ccTouchEnded(touch);
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		// The action fires for the target recorded at touch-begin; the release point is not
		// re-tested, because ccTouchMoved already drops a tap that drifted too far.
		if (mTouchState == TOUCH_UNDEFINED) {
			return;
		}
		switch (mTouchState) {
		case TOUCH_MENU_START:
			onStartGame();
			HapticLayer.getInstance().playDefaultButton();
			break;
		case TOUCH_MENU_HELP:
			onStartHelp();
			HapticLayer.getInstance().playDefaultButton();
			break;
		case TOUCH_MENU_FEATURE_BANNER:
			onTouchedFeatureBanner();
			HapticLayer.getInstance().playDefaultButton();
			break;
		case TOUCH_MENU_BUTTON_OPTIONS:
			onTouchedButtonOptions();
			HapticLayer.getInstance().playDefaultButton();
			break;
		case TOUCH_MENU_BUTTON_FACEBOOK:
			onTouchedButtonFacebook();
			HapticLayer.getInstance().playDefaultButton();
			break;
		case TOUCH_MENU_BUTTON_YOUTUBE:
			onTouchedButtonYoutube();
			HapticLayer.getInstance().playDefaultButton();
			break;
		case TOUCH_MENU_BUTTON_LOGIN:
			onTouchedButtonLogin();
			HapticLayer.getInstance().playDefaultButton();
			break;
		case TOUCH_MENU_BUTTON_ACHIEVEMENTS:
			onTouchedButtonAchievements();
			HapticLayer.getInstance().playDefaultButton();
			break;
		case TOUCH_MENU_BUTTON_LEADERBOARDS:
			onTouchedButtonLeaderboards();
			HapticLayer.getInstance().playDefaultButton();
			break;
		default:
			break;
		}
		// Frees the slot so the next touch can be claimed.
		mTouchState = TOUCH_UNDEFINED;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		if (mTouchState == TOUCH_UNDEFINED) {
			return;
		}
		// A tap is dropped once the finger is more than 30 units from its start, comparing the
		// squared distance with 900. For example, a move of (20, 25) gives 400 + 625 = 1025, which
		// shrinks the button back and clears the target.
		CGGeometry.CGPoint location = touch.locationInView();
		location = CCDirector.sharedDirector().convertToGL(location);
		float distX = location.x - mTouchStart.x;
		float distY = location.y - mTouchStart.y;

		if (distX * distX + distY * distY > TOUCH_TAP_LIMIT) {
			startScaleDown(mTouchables.get(mTouchState));
			mTouchState = TOUCH_UNDEFINED;
		}
	}

	@Override
	public void cleanup() {
		super.cleanup();
		// Balances the registerObserver call in init.
		mMainActivity.googlePlusHelper.unregisterObserver(this);
	}
	
	/**
	 * Returns the shared background object itself.
	 */
	public MenuBackground getBackground() {
		return mBackground;
	}

	/**
	 * Gets the constants selected in this scene.
	 * 
	 * @return Constants.
	 */
	public Constants getConstants() {
		return mConstants;
	}

	/**
	 * Gets the selected activity.
	 * 
	 * @return Main activity.
	 */
	public MainGroup getMainActivity() {
		return mMainActivity;
	}

	public MenuGraphics getMenuGraphics() {
		return mFrameSupply;
	}

	/**
	 * Gets the windows dimensions.
	 * 
	 * @return Window dimensions.
	 */
	public CGGeometry.CGSize getScreenSize() {
		return mScreenSize;
	}

	/**
	 * Gets the touch responding objects in the scene.
	 * 
	 * @return Touch map.
	 */
	public HashMap<Integer, CCSprite> getTouchables() {
		// Returns the live map itself, so changes made by callers affect hit-testing here.
		return mTouchables;
	}

	/**
	 * Scales out each extra button that exists; the delays of 0.05, 0.1 and 0.15 s stagger the
	 * leaderboards, achievements and login buttons.
	 */
	public void hideExtraButtons() {
		if (mButtonOptions != null) {
			startScaleAway(mButtonOptions, 0);
		}
		if (mButtonLogin != null) {
			startScaleAway(mButtonLogin, 0.15f);
		}
		if (mButtonFacebook != null) {
			startScaleAway(mButtonFacebook, 0);
		}
		if (mButtonYoutube != null) {
			startScaleAway(mButtonYoutube, 0);
		}
		if (mButtonAchievements != null) {
			startScaleAway(mButtonAchievements, 0.1f);
		}
		if (mButtonLeaderboards != null) {
			startScaleAway(mButtonLeaderboards, 0.05f);
		}
		if (mGpIcon != null) {
			startScaleAway(mGpIcon, 0);
		}
		if (mFeatureBanner != null) {
			startScaleAway(mFeatureBanner, 0);
		}
	}

	@Override
	public void init() {
		// Order matters here. Textures load before any sprite is made, mTouchables and mScreenSize
		// exist before the helpers use them, and the blink and dance actions are built before
		// initHillAndSheep starts the dance.
		super.init();
		mRandom = new Random();
		mFrameSupply.loadTextures();
		mTouchStart = new CGGeometry.CGPoint();
		mTouchState = TOUCH_UNDEFINED;
		mTouchables = new HashMap<Integer, CCSprite>();
		mScreenSize = CCDirector.sharedDirector().winSize();
		mBackground = MenuBackground.create(mFrameSupply);
		initAnimations();
		initHillAndSheep();
		initMenuSign();
		// The left row starts at the left safe inset, and each helper returns the padding for the
		// next one.
		int padding = (int) FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.LEFT.ordinal());
		padding = initButtonOptions(padding);
		// The Facebook and YouTube buttons are added only when the configuration has the
		// social.buttons feature.
		if (Configuration.getFeature("social.buttons") != null) {
			padding = initButtonFacebook(padding);
			padding = initButtonYoutube(padding);
		}
		// The padding restarts from the right inset for the top-right row.
		padding = (int) FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.RIGHT.ordinal());
		if (ProductFlavorsManager.useGooglePlayServices()) {
			padding = initButtonLogin(padding);
			padding = initButtonAchievement(padding);
			padding = initButtonLeaderboards(padding);
		}
		// The icon is created in every case, either after the sign-in buttons or at the right
		// inset alone.
		padding = initIconController(padding);
		if(Configuration.getFeature("cs2.feature.banner")!= null) {
			initFeatureBanner();
		}
		if (ProductFlavorsManager.useGooglePlayServices()) {
			// Registers only after the buttons exist, then applies the current state once so
			// visibility matches it right away.
			mMainActivity.googlePlusHelper.registerObserver(this);
			onGooglePlusStateChanged(mMainActivity.googlePlusHelper.getCurrentState());
		}
		
		// Ads are required for free builds or when rewarded video is available, except in offline
		// builds. No-tracking builds store a fixed consent value of 2 without a dialog; other
		// builds show the consent dialog when the stored value is 1 or less.
		if(ProductFlavorsManager.isFreeVersion() || MainGroup.getMainGroupInstance().hasRewardedVideo()) {
			if(!ProductFlavorsManager.isOfflineVersion()) {
				FrameworkWrapper.setAdsRequired(true);
				FrameworkWrapper.setHasRewarded(MainGroup.getMainGroupInstance().hasRewardedVideo());
				if(ProductFlavorsManager.isNoTrackingVersion()) {
					FrameworkWrapper.setGDPRConsent(2);
				} else if(FrameworkWrapper.getGDPRConsent() <= 1) {
					FrameworkWrapper.displayTripletGDPRDialog();
				}
				
			}
		}
	}
	
	/**
	 * Re-parents the shared background at z -1 only when another node owns it; passing false to
	 * removeFromParentAndCleanup keeps its running actions alive.
	 */
	public void onAcquireBackground() {
		if(mBackground.parent() != this) {
			mBackground.removeFromParentAndCleanup(false);
			addChild(mBackground, -1);
		}
	}

	@Override
	public void onEnter() {
		super.onEnter();
		
		// Lays the buttons out again whenever the safe-area insets change while the scene is on
		// stage.
		safeAreaChangeListener = new FrameworkWrapperPlatform.SafeAreaChangeListener() {
			
			@Override
			public void onSafeAreaChanged() {
				repositionButtons();
			}
		};
		
		FrameworkWrapperPlatform.addSafeAreaChangeListener(safeAreaChangeListener);
		// Priority 0 with swallowing on, so a touch claimed in ccTouchBegan is not delivered to
		// other targeted delegates.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this,
				0, true);
		// Enables update(), which drives the blink timer.
		scheduleUpdate();
		
		// Brings the hill and the sign back to rest in case a transition had slid them away.
		animHillBack(0.5f);
	}

	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		// Takes back the background, which the profile and help scenes also receive, before
		// revealing the buttons.
		onAcquireBackground();
		if (mButtonOptions != null) {
			startScaleNormal(mButtonOptions);
		}
		if (mButtonLogin != null) {
			startScaleNormal(mButtonLogin);
		}
		if (mFeatureBanner != null) {
			startScaleNormal(mFeatureBanner);
		}
		if (mButtonFacebook != null) {
			startScaleNormal(mButtonFacebook);
		}
		if (mButtonYoutube != null) {
			startScaleNormal(mButtonYoutube);
		}
		// The achievements, leaderboards and icon buttons appear here only when the helper reports
		// a signed-in user; otherwise they stay at scale 0.
		GameHelper helper = mMainActivity.googlePlusHelper.getHelper();
		if (helper == null || !helper.isSignedIn()) {
			return;
		}
		if (mButtonAchievements != null) {
			startScaleNormal(mButtonAchievements);
		}
		if (mButtonLeaderboards != null) {
			startScaleNormal(mButtonLeaderboards);
		}
		if (mGpIcon != null) {
			startScaleNormal(mGpIcon);
		}
	}

	@Override
	public void onExit() {
		super.onExit();
		// Undoes each registration from onEnter, so a scene off stage receives no touches, frame
		// updates or safe-area callbacks.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		unscheduleUpdate();
		
		FrameworkWrapperPlatform.removeSafeAreaChangeListener(safeAreaChangeListener);
	}

	@Override
	public void onGooglePlusStateChanged(int newState) {
		// Finds the login button through mTouchables; it is absent when Play services are not
		// used, and then nothing changes.
		GpButton buttonLogin = (GpButton) mTouchables.get(TOUCH_MENU_BUTTON_LOGIN);
		if (buttonLogin == null) {
			return;
		}
		buttonLogin.updateAppearance(newState);
		// State 0 scales the sign-in-only buttons away and state 1 brings them back; any other
		// state only updates the login button's appearance.
		switch (newState) {
		case 0:
			if (mButtonAchievements != null) {
				startScaleAway(mButtonAchievements, 0.1f);
			}
			if (mButtonLeaderboards != null) {
				startScaleAway(mButtonLeaderboards, 0.05f);
			}
			if (mGpIcon != null) {
				startScaleAway(mGpIcon, 0);
			}
			break;
		case 1:
			if (mButtonAchievements != null) {
				startScaleNormal(mButtonAchievements);
			}
			if (mButtonLeaderboards != null) {
				startScaleNormal(mButtonLeaderboards);
			}
			if (mGpIcon != null) {
				startScaleNormal(mGpIcon);
			}
			break;
		default:
			break;
		}
	}

	public void onTouchedButtonAchievements() {
		// Shrinks the button back, then asks the helper to show the achievement list.
		startScaleDown(mButtonAchievements);
		mMainActivity.googlePlusHelper.showAchievementList();
	}

	public void onTouchedButtonFacebook() {
		startScaleDown(mButtonFacebook);
		// Opens the URL from a string resource with an ACTION_VIEW intent, leaving the choice of
		// handling app to the system.
		String facebookurl = mMainActivity.getResources().getString(2131821541);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookurl));
		mMainActivity.startActivity(intent);
	}

	/**
	 * Method called when the leaderboards button is touched.
	 */
	public void onTouchedButtonLeaderboards() {
		// Shrinks the button back, then asks the helper to show the leaderboards.
		startScaleDown(mButtonLeaderboards);
		mMainActivity.googlePlusHelper.showLeaderboards();
	}

	/**
	 * Method called when the login button is touched.
	 */
	public void onTouchedButtonLogin() {
		// Ignored once the helper reports a signed-in user; otherwise it shrinks the button and
		// starts a sign-in the user asked for.
		GameHelper helper = mMainActivity.googlePlusHelper.getHelper();
		if (helper != null && helper.isSignedIn()) {
			return;
		}
		startScaleDown(mButtonLogin);
		mMainActivity.googlePlusHelper.beginUserInitiatedSignIn();
	}

	/**
	 * Event when the options button has been clicked.
	 */
	@TargetApi(14)
	public void onTouchedButtonOptions() {	
		startScaleDown(mButtonOptions);
		// The dialog is shown on the UI thread, as Android requires for views, since this runs
		// from ccTouchEnded.
		MainGroup.getMainGroupInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				openActionBar();
			}
		});
	}

	/**
	 * Method called when the youtube button is touched.
	 */
	public void onTouchedButtonYoutube() {
		startScaleDown(mButtonYoutube);
		// Opens the URL held in a string resource with an ACTION_VIEW intent.
		String htmlstring = mMainActivity.getResources().getString(2131821544);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(htmlstring));
		mMainActivity.startActivity(intent);
	}
	
	public void onTouchedFeatureBanner() {
		// Shrinks the banner back, then opens the URL held in a string resource with an
		// ACTION_VIEW intent.
		startScaleDown(mFeatureBanner);
		String htmlstring = mMainActivity.getResources().getString(2131821542);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(htmlstring));
		mMainActivity.startActivity(intent);
	}

	@Override
	public void update(float delta) {
		// Counts the blink timer down by the frame time; updateEyeAnimation reacts once it reaches
		// zero.
		mTimer -= delta;
		updateEyeAnimation(delta);
	}

}
