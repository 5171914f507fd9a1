/*
 * Shows a loading scene: a white full-screen layer, a panel with a random loading message and
 * three blinking dots, and a hidden play button. Once the transition into the scene ends, update
 * walks through numbered steps on a 0.1 s tick; these preload texture groups through TextureWatch,
 * may trigger an interstitial, and build the pasture. After that it either replaces the scene with
 * a pasture transition, or, when Google+ is signed in, moves the panel aside, shows the friend
 * list and swaps the message for a start prompt and play button. Tapping play, or Google+ state 0
 * in that stage, calls progressToGame, which animates out and starts the transition. startOpening
 * builds a cloud curtain that slides apart over a given time.
 */
package com.hg.cloudsandsheep.menu;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineIn;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTransition;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.cocos2dextensions.ComboAction;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.googleplus.GooglePlusController.IGooglePluseStateObserver;
import com.hg.cloudsandsheep.googleplus.GpFriendListNode;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.menu.MenuTransitions.TransitionLoadingPop;
import com.hg.cloudsandsheep.menu.MenuTransitions.TransitionLoadingToPasture;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.FrameworkWrapperPlatform;

import java.util.ArrayList;
import java.util.Random;

public class LoadingScreen extends CCScene implements CCTargetedTouchDelegate, IGooglePluseStateObserver
{
	/**
	 * Tag on the button's scale-up action, so scaleButtonUp never stacks a second one and
	 * endScaleOnButtons can stop it.
	 */
	protected static final int TAG_BUTTON_ANIM = 44;

	/**
	 * GL-space point where the tracked touch began; ccTouchMoved measures drag distance from here.
	 */
	protected CGPoint mTouchStart = new CGPoint();

	private static final int NUMBER_OF_SMALL_CLOUDS = 16;
	
	private static final float MIN_TIME_PER_DOT = 0.1f;
    /**
     * initText picks one of these entries at random as the loading message.
     */
    private static final int[] LOADING_TEXTS = { R.string.Loading0000, R.string.Loading0001, R.string.Loading0002,
            R.string.Loading0003, R.string.Loading0004, R.string.Loading0005, R.string.Loading0006, R.string.Loading0007, R.string.Loading0008, R.string.Loading0009, R.string.Loading0010 };
	
	/**
	 * Moves the panel 30 units below the screen centre.
	 */
	private static final float OFFSET_Y = -30;
	
	/**
	 * Panel width used to decide whether the play button fits inside the panel next to the friend
	 * list background.
	 */
	private static final float PANEL_WIDTH = 303;
	
	/**
	 * Widest the message plus three dots may be before mMainNode is scaled down to fit.
	 */
	private static final float ALLOWED_WIDTH = 280;
	
	/**
	 * Width of the score box; its height comes from the stacked labels.
	 */
	private static final float SCORE_BOX_WIDTH = 246;
	
	/**
	 * Bottom and side margin of the score box, also the tile size its background pieces are
	 * stretched from.
	 */
	private static final float SCORE_BOX_BORDER = 25;
	
	/**
	 * Space left above the score labels inside the score box.
	 */
	private static final float SCORE_BOX_TOP = 100;
	
	/** Squared distance a touch may move before the button press is cancelled.
	 */
	public static final float TOUCH_TAP_LIMIT = 20*20;
	
	/**
	 * Touch states: TOUCH_BUTTON means a touch began on the play button and has not moved past
	 * TOUCH_TAP_LIMIT.
	 */
	protected static final int TOUCH_UNDEFINED = 0;
	protected static final int TOUCH_BUTTON = 1;
	
	/**
	 * Play button offset from the right edge and bottom of its parent.
	 */
	private static final float POS_BUTTON_X = 27.0f;
	private static final float POS_BUTTON_Y = 29.0f;
	
	protected int mTouchState = TOUCH_UNDEFINED;
	
	private MainGroup mActivity;
	
	/**
	 * Current step of the update sequence; steps above 16 do nothing.
	 */
	private int mStep = 0;
	/**
	 * Time gathered since the last step; reset to zero on each step, so any surplus over 0.1 s is
	 * dropped.
	 */
	private float mTime = 0.0f;
	
	private Constants mConstants;
	private PastureScene mPasture;
	
	private CCSprite mPanel;
	private CCSprite mButtonPlay;
	private LabelTTF mTextMain;
	private LabelTTF[] mDots;
	private LabelTTF mTextStart;
	
	private CCNode mMainNode;
	private CCNode mScoreNode;
	
	private CCActionInterval.CCScaleTo mScaleOutTextLoading;
	private CCActionInterval.CCScaleTo mScaleInTextStart;
	private CCActionInterval.CCFadeIn mFadeInButtonStart;
	
	private CCLayer.CCLayerColor mFullLayer;
	
	private static final int TAG_ANIM_SCALEOUT = 42;
	private static final int TAG_ANIM_SCALEIN = 43;
	
	/**
	 * Slot passed to createPasture when no pasture was given; stays -1 for screens built from a
	 * pasture.
	 */
	int mTargetSlot = -1;
	
	private CCTransition.CCTransitionScene mTransition;
	
	/**
	 * Set only by createWithPasture; step 0 of update triggers an interstitial when it is true.
	 */
	private boolean mShowInterstitial = false;
	/**
	 * When true, the play button always sits at the screen corner and a score breakdown appears in
	 * the start view.
	 */
	private boolean mShowScore = false;
	/**
	 * Makes progressToGame run only once, even if a tap and a Google+ callback both arrive.
	 */
	private boolean mIsClosing = false;
	/**
	 * True when a pasture was handed in; startTransition then uses TransitionLoadingPop instead of
	 * TransitionLoadingToPasture.
	 */
	private boolean mLevelProgress;
	
	/// Set once the Google+ friend list transition has started.
	private boolean mFacebookStage = false; 
	
	/**
	 * Kept so cleanup can remove the same listener that init registered.
	 */
	private FrameworkWrapperPlatform.SafeAreaChangeListener safeAreaChangeListener;

	private static final int TEXT_START_GAME = R.string.MenuLaunch;
	
	/**
	 * Sets the pasture and flags before init, because init reaches initPlayButton, which reads
	 * mShowScore.
	 */
	public static LoadingScreen createWithPasture(PastureScene pasture)
	{
		LoadingScreen loadingScreen = new LoadingScreen();
		loadingScreen.mPasture = pasture;
		loadingScreen.mActivity = pasture.getMain();
		loadingScreen.mConstants = pasture.constants;
		
		loadingScreen.mShowInterstitial = true;
		loadingScreen.mShowScore = true;
		
		loadingScreen.init();
		return loadingScreen;
	}
	
	/**
	 * The pasture is created later, at step 14 of update, from the target slot.
	 */
	public static LoadingScreen createWithTargetSlot(int target, MainGroup activity, Constants constants)
	{
		LoadingScreen loadingScreen = new LoadingScreen();
		loadingScreen.mConstants = constants;
		loadingScreen.mTargetSlot = target;
		loadingScreen.mActivity = activity;
		
		loadingScreen.mShowInterstitial = false;
		loadingScreen.mShowScore = false;
		
		loadingScreen.init();
		return loadingScreen;
	}
	
	/**
	 * Hides all three dots; used when the message collapses at the start of the friend list stage.
	 */
	private void deactivateDots()
	{
		for (int i=0; i<mDots.length; i++)
		{
			mDots[i].setVisible(false);
		}
	}
	
	/**
	 * Each action is built once and run once later. The scale-out squeezes the message to zero
	 * width while keeping its height, and its tag lets step 16 of update poll for its end.
	 */
	private void initAnimations()
	{
		mScaleOutTextLoading = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, ANIM_TIME, 0, 1.0f);
		mScaleOutTextLoading.setTag(TAG_ANIM_SCALEOUT);
		
		mScaleInTextStart = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, ANIM_TIME, 1.0f, 1.0f);
		mScaleInTextStart.setTag(TAG_ANIM_SCALEIN);
		
		mFadeInButtonStart = CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class,ANIM_TIME);
	}
	
	/**
	 * The anchor sits 30% up the panel, so the position places that point just below the screen
	 * centre.
	 */
	private void initPanel()
	{
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		mPanel = CCSprite.spriteWithSpriteFrameName("pause_panel.png");
		mPanel.setAnchorPoint(0.5f,0.3f);
		mPanel.setPosition(winSize.width*0.5f,winSize.height*0.5f+OFFSET_Y);
		addChild(mPanel, 4);
		CGSize panelSize = mPanel.contentSize();
		
		CCSprite panelShadow = CCSprite.spriteWithSpriteFrameName("pause_shadow.png");
		panelShadow.setPosition(panelSize.width*0.5f,65.0f);
		panelShadow.setOpacity(50);
		panelShadow.setScale(0.8f);
		mPanel.addChild(panelShadow);
		
		CCSprite sheep = CCSprite.spriteWithSpriteFrameName("popupsheep01.png");
		sheep.setPosition(panelSize.width*0.5f,115.0f);
		mPanel.addChild(sheep);
	}
	
	/**
	 * Runs at step 14, after the texture loads in earlier steps; a pasture given to the factory is
	 * kept as is and marks the screen as level progress.
	 */
	private void initPasture()
	{
		if (mPasture == null)
		{
			mPasture = mActivity.createPasture(mTargetSlot);
			mLevelProgress = false;
		} else {
			mLevelProgress = true;
		}
	}
	
	/**
	 * Example: a window 480 wide and a background width of 120 give panelRightX 423, so without
	 * score the button becomes a panel child at x 276, y 29. With score, or a panel reaching the
	 * window edge, it is a scene child at 480 - 27. It starts hidden and fully transparent until
	 * changeToStartView.
	 */
	private void initPlayButton()
	{
		mButtonPlay = CCSprite.spriteWithSpriteFrameName("pause_shop_button_play.png");
		mButtonPlay.setAnchorPoint(0.5f,0.5f);

		// place at the bottom right corner
		float posX, posY;
		CGSize winSize = CCDirector.sharedDirector().winSize();
		float backgroundWidth = GpFriendListNode.getBackgroundWidth();
		float panelRightX = PANEL_WIDTH + backgroundWidth;

		if (mShowScore || panelRightX >= winSize.width)
		{
			posX = winSize.width - POS_BUTTON_X;
			addChild(mButtonPlay,75);
		} else {
			mPanel.addChild(mButtonPlay);
			posX = PANEL_WIDTH - POS_BUTTON_X;
		}
		
		posY = POS_BUTTON_Y;
		
		mButtonPlay.setPosition(posX,posY);
		mButtonPlay.setOpacity(0);
		mButtonPlay.setVisible(false);
	}
	
	/**
	 * Builds the box background from corner and edge pieces sized from 25-unit tiles; the middle
	 * pieces are stretched to fill. Example: width 246 gives scaleX (246 + 6 - 50) / 25 = 8.08.
	 * The +6 and -3 offsets make neighbours overlap by 3 units. It needs mScoreNode's content size
	 * set first, and negative z-orders keep all pieces behind the labels.
	 */
	private void initScorePanel()
	{
		CGSize scoreBox = mScoreNode.contentSize();
		
		
		CCSprite back_ul = CCSprite.spriteWithSpriteFrameName("score_panel01.png");
		CCSprite back_ur = CCSprite.spriteWithSpriteFrameName("score_panel04.png");
		CCSprite back_ll = CCSprite.spriteWithSpriteFrameName("score_panel02.png");
		CCSprite back_lr = CCSprite.spriteWithSpriteFrameName("score_panel03.png");
		
		CCSprite back_ll_shadow = CCSprite.spriteWithSpriteFrameName("score_panel05.png");
		CCSprite back_lr_shadow = CCSprite.spriteWithSpriteFrameName("score_panel07.png");
		CCSprite back_ul_shadow = CCSprite.spriteWithSpriteFrameName("score_panel06.png");
		
		float scaleY = (scoreBox.height+6 - SCORE_BOX_TOP - SCORE_BOX_BORDER)/25.0f;
		float scaleX = (scoreBox.width+6 - SCORE_BOX_BORDER*2)/25.0f;
		
		back_ul.setAnchorPoint(0,1);
		back_ul.setPosition(0,scoreBox.height);
		
		back_ll.setAnchorPoint(0,0);
		back_ll.setPosition(0,SCORE_BOX_BORDER-3);
		back_ll.setScaleY(scaleY);
		
		back_lr.setAnchorPoint(0,0);
		back_lr.setPosition(SCORE_BOX_BORDER-3,SCORE_BOX_BORDER-3);
		back_lr.setScaleX(scaleX);
		back_lr.setScaleY(scaleY);
		
		back_ur.setAnchorPoint(1,0);
		back_ur.setPosition(scoreBox.width,SCORE_BOX_BORDER-3);
		back_ur.setScaleY(scaleY);
		
		back_ll_shadow.setAnchorPoint(0,0);
		back_ll_shadow.setPosition(0,0);
		
		back_ul_shadow.setAnchorPoint(0,0);
		back_ul_shadow.setPosition(SCORE_BOX_BORDER-3,0);
		back_ul_shadow.setScaleX(scaleX);
		
		back_lr_shadow.setAnchorPoint(1,0);
		back_lr_shadow.setPosition(scoreBox.width,0);
		
		
		mScoreNode.addChild(back_ul,-1);
		mScoreNode.addChild(back_ll,-20);
		mScoreNode.addChild(back_ur,-21);
		mScoreNode.addChild(back_lr,-40);
		
		mScoreNode.addChild(back_ll_shadow,-11);
		mScoreNode.addChild(back_lr_shadow,-10);
		mScoreNode.addChild(back_ul_shadow,-39);
		
	}
	
	/**
	 * Splits the score into 5 points per sheep plus a remainder shown as N x 10, where integer
	 * division truncates and N is at least 1. Example: score 230 with 12 sheep gives 60 for the
	 * flock, 170 left, and N = 17. Labels stack upward from the bottom margin, and the box is
	 * centred over the space right of the friend list background. It starts at scale 0 so
	 * changeToStartView can grow it.
	 */
	private void initScoreStuff()
	{
		int absScore = mPasture.levelControl.calculateCurrentScore();
		mPasture.levelControl.getLevel();
		int flockSize = mPasture.sheepTracker.getFlockSize();
		int flockScore = 5*flockSize;
		int perfScore = absScore - flockScore;
		int finalLevelScore = 10;
		int perfectScore = perfScore/finalLevelScore;

		if (perfectScore < 1)
		{
			perfectScore = 1;
		}

		
		mScoreNode = CCNode.node(CCNode.class);
		
		CCTypes.ccColor3B black = new CCTypes.ccColor3B(0,0,0);
		CCTypes.ccColor3B white = new CCTypes.ccColor3B(255,255,255);
		CCTypes.ccColor3B yellow = new CCTypes.ccColor3B(255,244,100);
		
		String textBPA = ResHandler.getString(R.string.LoadingCorrectLanding);
		LabelTTF textBorderedPanelAward = makeText(textBPA, 24, yellow,black,true);
		textBorderedPanelAward.setAnchorPoint(0.5f, 0.0f);
		mScoreNode.addChild(textBorderedPanelAward);
		
		String textSingle = ResHandler.getString(R.string.LoadingCorrectPerfectScore);
		StringBuffer text = new StringBuffer(textSingle);
		text.append(" ").append(perfectScore).append(" x ").append(finalLevelScore);
		
		LabelTTF textPS = makeText(text.toString(), 18, white, black, false);
		textPS.setAnchorPoint(0.5f, 1.0f);
		mScoreNode.addChild(textPS);

		String textSheepCaption = ResHandler.getString(R.string.LoadingCorrectSheepNumber).toUpperCase();
		text = new StringBuffer(textSheepCaption);
		text.append(": ").append(flockSize).append(" x ").append(5);
		
		LabelTTF textFSAccountName = makeText(text.toString(), 18, white, black, false);
		textFSAccountName.setAnchorPoint(0.5f, 1.0f);
		mScoreNode.addChild(textFSAccountName);
		
		text = new StringBuffer().append(absScore);
		LabelTTF textFScore = makeText(text.toString(), 32, yellow,black,true);
		textFScore.setAnchorPoint(0.5f,1.0f);
		mScoreNode.addChild(textFScore);
		
		float border = textFSAccountName.contentSize().height*0.5f;
		float curY = SCORE_BOX_BORDER + textFScore.contentSize().height;
		textFScore.setPosition(SCORE_BOX_WIDTH*0.5f,curY);
		
		curY += border + textFSAccountName.contentSize().height;
		textFSAccountName.setPosition(SCORE_BOX_WIDTH*0.5f,curY);
		
		curY += border + textPS.contentSize().height;
		textPS.setPosition(SCORE_BOX_WIDTH*0.5f,curY);
		
		curY += 5;
		textBorderedPanelAward.setPosition(SCORE_BOX_WIDTH*0.5f,curY);
		
		curY += textBorderedPanelAward.contentSize().height;
		
		mScoreNode.setContentSize(SCORE_BOX_WIDTH,curY+SCORE_BOX_TOP);
		
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		mScoreNode.setAnchorPoint(0.5f,0.5f);
		mScoreNode.setPosition((winSize.width + GpFriendListNode.getBackgroundWidth()) *0.5f,winSize.height * 0.5f);
		addChild(mScoreNode,70);
		
		mScoreNode.setScale(0.0f);
		
		initScorePanel();
	}
	
	/**
	 * Must run after initPanel, since it adds mMainNode to mPanel and calls initPlayButton, which
	 * may do the same.
	 */
	private void initText()
	{
		mMainNode = CCNode.node(CCNode.class);
		// Math.random is below 1, so the index always lands between 0 and length - 1.
		int index = (int) (Math.random() * LOADING_TEXTS.length);
		int textID = LOADING_TEXTS[index];
		
		CCTypes.ccColor3B black = new CCTypes.ccColor3B(0,0,0);
		CCTypes.ccColor3B yellow = new CCTypes.ccColor3B(255,244,100);
		
		String text = ResHandler.getString(textID);
		mTextMain = LabelTTF.labelWithString(text, mConstants.fontBold, 24, black);
		mTextMain.setAnchorPoint(0.5f,0.5f);
		
		mTextMain.setColor(yellow);
		
		CCSprite shadow = LabelTTF.labelWithString(text, mConstants.fontBold, 24, null);
		shadow.setColor(black);
		shadow.setPosition(1.0f,-1.0f);
		shadow.setOpacityModifyRGB(true);
		shadow.setAnchorPoint(0.0f,0.0f);
		
		mTextMain.addChild(shadow,-1);
		
		mMainNode.addChild(mTextMain,2);
		
		mDots = new LabelTTF[3];
		
		for (int i=0; i<mDots.length; i++)
		{
			mDots[i] = LabelTTF.labelWithString(".", mConstants.fontBold, 24, black);
			mDots[i].setColor(yellow);
			CCSprite shadow_d = LabelTTF.labelWithString(".", mConstants.fontBold, 24, null);
			shadow_d.setColor(black);
			shadow_d.setPosition(1.0f,-1.0f);
			shadow_d.setAnchorPoint(0.0f,0.0f);
			mDots[i].addChild(shadow_d,-1);
		}
		
		// Example: a message 320 wide with 10-unit dots makes 350, so mMainNode gets scale 280 /
		// 350 = 0.8.
		float totalWidth = mTextMain.contentSize().width;
		float dotWidth = mDots[0].contentSize().width;
		totalWidth += dotWidth*3;
		
		if (totalWidth > ALLOWED_WIDTH)
		{
			float scale = ALLOWED_WIDTH / ( totalWidth );
			mMainNode.setScale(scale);
		}
		
		text = ResHandler.getString(TEXT_START_GAME);
		mTextStart = LabelTTF.labelWithString(text, mConstants.fontRegular, 32, black);
		mTextStart.setAnchorPoint(0.5f,0.5f);
		
		mTextStart.setColor(yellow);
		
		shadow = LabelTTF.labelWithString(text, mConstants.fontRegular, 32, null);
		shadow.setColor(black);
		shadow.setPosition(1.0f,-1.0f);
		shadow.setOpacityModifyRGB(true);
		shadow.setAnchorPoint(0.0f,0.0f);
		
		mTextStart.addChild(shadow,-1);
		
		// The start text stays hidden with zero width until mScaleInTextStart widens it to full
		// scale.
		mTextStart.setVisible(false);
		mTextStart.setScaleX(0.0f);
		mTextStart.setScaleY(1.0f);
		mMainNode.addChild(mTextStart,2);

		// The message is centred at x 0, so its right edge is at half its width; the dots start 3
		// units past it, each 1 unit after the last.
		float width = mTextMain.contentSize().width;
		width *= 0.5f;
		
		float curX = 0;
		mTextMain.setPosition(curX,0);
		mTextStart.setPosition(curX,0);
		
		curX += width;
		curX += 3.0f;
		
		for (int i=0; i<mDots.length; i++)
		{
			mDots[i].setPosition(curX,0);
			curX += dotWidth + 1;
			mMainNode.addChild(mDots[i],i+3);
		}
		
		CGSize panelSize = mPanel.contentSize();
		mMainNode.setPosition(panelSize.width*0.5f,panelSize.height * 0.3f);
		
		mPanel.addChild(mMainNode,5);
		
		initAnimations();
		
		initPlayButton();
	}

	/**
	 * The last colour goes into label creation and the first is set as the tint. The optional
	 * shadow is a copy of the text in black, offset by (1, -1) behind it.
	 */
	private LabelTTF makeText(String keyText, int fontSize, ccColor3B color3b, ccColor3B color3b2, boolean hasShadow)
	{
		LabelTTF label = LabelTTF.labelWithString(keyText, mConstants.fontBold, fontSize, color3b2);
		label.setColor(color3b);
		
		if (hasShadow)
		{
			ccColor3B black = new CCTypes.ccColor3B(0,0,0);
			CCSprite shadow = LabelTTF.labelWithString(keyText, mConstants.fontBold, fontSize, null);
			shadow.setColor(black);
			shadow.setPosition(1.0f,-1.0f);
			shadow.setOpacityModifyRGB(true);
			shadow.setAnchorPoint(0.0f,0.0f);
			label.addChild(shadow,-1);
		}
		
		return label;
	}

	/**
	 * Reached from step 16 once the message has collapsed. Resetting mMainNode to scale 1 drops
	 * any width scaling initText applied for the long message.
	 */
	private void changeToStartView()
	{
		mTextStart.setVisible(true);
		mTextStart.runAction(mScaleInTextStart);
		
		mButtonPlay.setVisible(true);
		/// Force premultiplied alpha.
		mButtonPlay.setOpacityModifyRGB(true);
		mButtonPlay.runAction(mFadeInButtonStart);
		
		// Score stuff is built lazily here, so a screen created without a pasture never reads
		// level or sheep data.
		if (mShowScore && mPasture != null)
		{
			initScoreStuff();
			
			CCActionInterval.CCScaleTo scale = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, ANIM_TIME, 1.0f);
			mScoreNode.runAction(CCActionEase.actionWithAction(CCActionEase.CCEaseSineOut.class, scale));
		}

		mMainNode.setScale(1.0f);
	}

	/**
	 * The white layer at z 1 sits under the panel at z 4 and covers the scene until startOpening
	 * hides it.
	 */
	@Override 
	public void init()
	{
		super.init();
		
		mStep = 0;
		
		mIsClosing = false;
		
		mFullLayer = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, new ccColor4B(255, 255, 255, 255));
		addChild(mFullLayer,1);
		
		
		initPanel();
		initText();

		// On safe-area changes the friend list is repositioned and the panel recentred over the
		// space right of its background, less the right inset; this uses the same formula as
		// startGooglePlusTransition.
		safeAreaChangeListener = () ->
		{
			if (getMain() != null && getMain().googlePlusHelper != null && getMain().googlePlusHelper.getFriendListNode() != null)
			{
				getMain().googlePlusHelper.getFriendListNode().updatePosition();
				CGSize size = CCDirector.sharedDirector().winSize();
				float right = FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.RIGHT.ordinal());
				float posX = (size.width + GpFriendListNode.getBackgroundWidth() - right) * 0.5f;
				mPanel.setPosition(posX, mPanel.position.y);
			}
		};

		FrameworkWrapperPlatform.addSafeAreaChangeListener(safeAreaChangeListener);
	}

	/**
	 * Registers for targeted touches at priority 0 with swallowing, and for Google+ state changes;
	 * onExit undoes both.
	 */
	@Override
	public void onEnter()
	{
		super.onEnter();
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
		mActivity.googlePlusHelper.registerObserver(this);
	}
	
	/**
	 * Steps begin only after the incoming transition ends, so loading work does not run during it.
	 */
	@Override
	public void onEnterTransitionDidFinish()
	{
		super.onEnterTransitionDidFinish();

		scheduleUpdate();
	}
	
	@Override 
	public void onExit()
	{
		mActivity.googlePlusHelper.unregisterObserver(this);
		unscheduleUpdate();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	/**
	 * Besides removing the listener, this stops the menu background loop as the screen goes away.
	 */
	@Override
	public void cleanup() {
		FrameworkWrapperPlatform.removeSafeAreaChangeListener(safeAreaChangeListener);
		mActivity.getMenuScene().getBackground().stopMenuLoop();
		super.cleanup();
	}

	/**
	 * Each tick over 0.1 s runs one step. Dots hide from last to first, reappear from first to
	 * last, then hide again, while texture groups load in the order 3, 5, 1, 6, 4, 13, 7, 8, 17.
	 * startTransition unschedules updates, so step 16 is reached only on the Google+ path.
	 */
	@Override
	public void update(float delta)
	{
		mTime += delta;
		if (mTime <= 0.1f)
			return;
		
		mTime = 0.0f;
		
		TextureWatch watch = TextureWatch.getInstance();
		
		switch (mStep)
		{
			case 0:
				
				mDots[2].setVisible(false);
				
				/// Show ad.
				if (mShowInterstitial)
				{
					mActivity.triggerInterstitial();
				}
				
				++mStep;
				break;
			case 1:
				watch.load(3);
				mDots[1].setVisible(false);
				++mStep;
				break;
			case 2:
				mDots[0].setVisible(false);
				++mStep;
				break;
			case 3:
				watch.load(5);
				mDots[0].setVisible(true);
				++mStep;
				break;
			case 4:
				watch.load(1);
				mDots[1].setVisible(true);
				++mStep;
				break;
			case 5:
				watch.load(6);
				mDots[2].setVisible(true);
				++mStep;
				break;
			case 6:
				watch.load(4);
				mDots[2].setVisible(false);
				++mStep;
				break;
			case 7:
				watch.load(13);
				mDots[1].setVisible(false);
				++mStep;
				break;
			case 8:
				watch.load(7);
				mDots[0].setVisible(false);
				++mStep;
				break;
			case 9:
				watch.load(8);
				mDots[0].setVisible(true);
				++mStep;
				break;
			case 10:
				watch.load(17);
				mDots[1].setVisible(true);
				++mStep;
				break;
			case 11:
				mDots[2].setVisible(true);
				++mStep;
				break;
			case 12:
				mDots[2].setVisible(false);
				++mStep;
				break;
			case 13:
				++mStep;
				break;
			case 14:
				initPasture();
				++mStep;
				
				break;
			case 15:
				
				mDots[1].setVisible(false);
							
				// Without a helper or a signed-in user, the scene is replaced at once; otherwise
				// the friend list is shown and the player must tap play.
				if (mActivity.googlePlusHelper.getHelper() == null || !mActivity.googlePlusHelper.getHelper().isSignedIn())
				{
					startTransition();
				} else {
					startGooglePlusTransition();
				}
				++mStep;
				break;
			case 16:
				// Waits until the scale-out action is no longer running on the message before
				// showing the start view.
				if (mTextMain.getActionByTag(TAG_ANIM_SCALEOUT) == null)
				{
					changeToStartView();
					++mStep;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Only one touch is tracked at a time, and only while the button is visible. The point is
	 * converted into the button parent's space, since the button may belong to the scene or to the
	 * panel. Returning true claims the touch so the later callbacks arrive.
	 */
	public boolean ccTouchBegan(UITouch touch)
	{
		if (mTouchState != TOUCH_UNDEFINED)
			return false;
		
		if (!mButtonPlay.visible())
			return false;
		
		CGPoint twoFingerUF = touch.locationInView();
		CGPoint twoFingerGL = CCDirector.sharedDirector().convertToGL(twoFingerUF);
		CGPoint nodePoint = mButtonPlay.parent().convertToNodeSpace(twoFingerGL);
		mTouchStart.set(twoFingerGL);
		
		if (onPress(mButtonPlay, nodePoint))
		{
			mTouchState = TOUCH_BUTTON;
			scaleButtonUp(mButtonPlay);
			HapticLayer.getInstance().playDefaultButton();
			return true;
		} else {
			mTouchState = TOUCH_UNDEFINED;
		}
		
		return false;
	}

	/**
	 * A cancelled touch goes through the same path as an ended one.
	 */
	public void ccTouchCancelled(UITouch touch)
	{
		ccTouchEnded(touch);
	}

	/**
	 * A touch that drifted past TOUCH_TAP_LIMIT has already been reset to TOUCH_UNDEFINED, so it
	 * returns early and does not start the game.
	 */
	public void ccTouchEnded(UITouch touch)
	{
		if (mTouchState == TOUCH_UNDEFINED)
			return;
		
		HapticLayer.getInstance().playDefaultButton();
		scaleButtonDown(mButtonPlay);
		
		if (mTouchState == TOUCH_BUTTON)
		{
			progressToGame();
		}
		
		mTouchState = TOUCH_UNDEFINED;
	}
	
	/**
	 * Rolls out the friend list, fades the button, slides any score box past the right screen
	 * edge, then starts the scene transition.
	 */
	private void progressToGame()
	{
		if (mIsClosing)
		{
			return;
		}
		
		mIsClosing = true;
		
		if (mActivity.googlePlusHelper.getFriendListNode() != null)
		{
			mActivity.googlePlusHelper.getFriendListNode().rollOut();
		}
		
		CCActionInterval.CCFadeOut fadeOut = CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, ANIM_TIME);
		
		mButtonPlay.stopAllActions();
		mButtonPlay.runAction(fadeOut);
		
		if (mScoreNode != null)
		{
			CGSize winSize = CCDirector.sharedDirector().winSize();
			CCMoveTo scoreMove = CCMoveTo.actionWithDuration(CCMoveTo.class, ANIM_TIME, winSize.width + SCORE_BOX_WIDTH, mScoreNode.position.y);
			
			mScoreNode.runAction(CCActionEase.actionWithAction(CCEaseSineIn.class,scoreMove));
		}
		
		startTransition();
	}

	/**
	 * Marks the friend list stage that onGooglePlusStateChanged checks, collapses the message, and
	 * moves the panel to the centre of the space right of the friend list. With a score, the panel
	 * also shrinks to 0.1 and hides, leaving room for the score box.
	 */
	private void startGooglePlusTransition()
		{
		mFacebookStage = true;
		
		mTextMain.runAction(mScaleOutTextLoading);
		deactivateDots();
		
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		float centerX = (winSize.width + GpFriendListNode.getBackgroundWidth() - FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.RIGHT.ordinal())) * 0.5f;
		
		CCMoveTo moveTo = CCMoveTo.actionWithDuration(CCMoveTo.class, 0.5f,centerX,mPanel.position.y);
		mPanel.runAction(moveTo);
		
		if (mShowScore)
		{
			CCScaleTo scaleTo = CCScaleTo.actionWithDuration(CCScaleTo.class, ANIM_TIME, 0.1f);
			CCHide hide = (CCHide) CCAction.action(CCHide.class);
			CCSequence sequence = CCSequence.actionOne(scaleTo, hide);
			
			mPanel.runAction(sequence);
		}
		
		CGSize contentSize = winSize;
		
		MenuGraphics gfx = MenuGraphics.getInstance();

		mActivity.googlePlusHelper.setFriendListRecreate();
		mActivity.googlePlusHelper.showFriendList(this, gfx, mConstants, contentSize.height);
		mActivity.googlePlusHelper.setFriendListRecreate();
		}
	
	/**
	 * The scene replacement is queued on the GL view's event queue, so the 1.5 s transition is
	 * built and installed there rather than inside this call. Updates stop right away so no later
	 * step runs.
	 */
	private void startTransition()
	{
		if (mActivity.hasShowAds())
			mActivity.showAd();
		
		CCDirector.sharedDirector().openGLView().queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				if (mLevelProgress)
				{
					mTransition = TransitionLoadingPop.transitionWithDuration(TransitionLoadingPop.class,1.5f,mPasture,LoadingScreen.this);
				} else {
					mTransition = TransitionLoadingToPasture.transitionWithDuration(TransitionLoadingToPasture.class,1.5f,mPasture,LoadingScreen.this);
				}
				CCDirector.sharedDirector().replaceScene(mTransition);
			}
		});
		
		unscheduleUpdate();
	}

	/**
	 * Hit test against the node's unscaled content rectangle, placed by its position and anchor.
	 * The bounds are strict, so a point exactly on an edge misses, and the 1.1 scale-up does not
	 * widen the area.
	 */
	protected boolean onPress(CCNode node, CGPoint point)
	{
		float sX = node.contentSize().width;
		float sY = node.contentSize().height;
		
		if (	point.x > node.position.x - node.anchorPoint().x * sX &&
				point.x < node.position.x + sX * (1.0f-node.anchorPoint().x) &&
				point.y > node.position.y - node.anchorPoint().y * sY &&
				point.y < node.position.y + sY * (1.0f-node.anchorPoint().y))
		{
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Example: a drag of (15, 15) gives 450, above the 400 limit, so the press is dropped and the
	 * button shrinks back.
	 */
	public void ccTouchMoved(UITouch touch)
	{
		if (mTouchState == TOUCH_UNDEFINED)
			return;
		
		CGPoint point = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		
		float deltaX = point.x - mTouchStart.x;
		float deltaY = point.y - mTouchStart.y;
		
		if (mTouchState == TOUCH_BUTTON)
		{
			if ( deltaX*deltaX + deltaY*deltaY > TOUCH_TAP_LIMIT)
			{
				scaleButtonDown(mButtonPlay);
				mTouchState = TOUCH_UNDEFINED;
			}
			
			return;
		}
		
	}

	/**
	 * Reacts only after startGooglePlusTransition has run; state 0 then leads to the same exit as
	 * a tap.
	 */
	public void onGooglePlusStateChanged(int state)
	{
		if (mFacebookStage && state == 0)
		{
			progressToGame();
		}
	}

	public boolean ccKeyDown (KeyEvent event, int keyCode)
	{
		return false;
	}

	public void ccKeyUp (KeyEvent event, int keyCode)
	{
		
	}

	public MainGroup getMain() {
		return mActivity;
	}

	/**
	 * Runs a 0.1 s scale back to 1 without stopping any running scale-up.
	 */
	public void scaleButtonDown(CCNode node)
	{
		CCScaleTo scaleTo = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.0f);
		node.runAction(scaleTo);
	}
	
	public void scaleButtonUp(CCNode node)
	{
		
		CCAction actionRunning = node.getActionByTag(TAG_BUTTON_ANIM);
		if ( actionRunning != null)
			return;
		
		CCScaleTo scaleTo = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f,1.1f);
		scaleTo.setTag(TAG_BUTTON_ANIM);
		node.runAction(scaleTo);
	}
	
	/**
	 * Stops each node's tagged scale-up before scaling it back to 1.
	 */
	public void endScaleOnButtons(ArrayList<CCNode> nodes)
	{
		for (CCNode n: nodes)
		{
			n.stopActionByTag(TAG_BUTTON_ANIM);
			scaleButtonDown(n);
		}
	}
	
	private static final float ANIM_TIME = 0.25f;
	
	/**
	 * Two white half-screen layers are filled with randomly chosen cloud strips, each placed 80%
	 * of the previous strip's height above it, starting at -50. Left strips are anchored at the
	 * left layer's inner edge, and right strips are mirrored top-down at the right layer's inner
	 * edge. ComboAction eases the layers apart to -1.1 and 2.1 screen widths over time, after the
	 * white cover is hidden.
	 */
	public void startOpening(float time)
	{
		CGSize winSize = CCDirector.sharedDirector().winSize();
		CCNode middle = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, new ccColor4B(255,255,255,255), winSize.width*0.5f, winSize.height);
		CCNode right = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, new ccColor4B(255,255,255,255), winSize.width*0.5f, winSize.height);
		right.setPosition(winSize.width*0.5f,0);
		float curHeight = -50;
		String[] fileNames = new String[] { "loading_clouds_1.png","loading_clouds_2.png","loading_clouds_3.png"};
		String texName;
		
		Random rnd = new Random();
		
		CCSprite sprL,sprR;
		while (curHeight < winSize.height)
		{
			texName = fileNames[ rnd.nextInt(fileNames.length) ];
			sprL = CCSprite.spriteWithSpriteFrameName(texName);
			sprR = CCSprite.spriteWithSpriteFrameName(texName);
			
			sprL.setAnchorPoint(0.5f, 0);
			sprL.setPosition(winSize.width * 0.5f, curHeight);
			middle.addChild(sprL);
			
			sprR.setAnchorPoint(0.5f, 1.0f);
			sprR.setPosition(0,winSize.height-curHeight);
			right.addChild(sprR);
			
			curHeight += sprL.contentSize().height * 0.8f;
		}
		
		addChild(middle);
		addChild(right);

		mFullLayer.setVisible(false);
		
		CCActionInterval.CCMoveTo moveL = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class,time,winSize.width * -1.1f,0);
		CCActionInterval.CCMoveTo moveR = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class,time,winSize.width * 2.1f,0);
		
		middle.runAction(ComboAction.actionWithTwo(ComboAction.class,
				middle,CCEaseSineIn.actionWithAction(CCEaseSineIn.class,moveL),
				right,CCEaseSineIn.actionWithAction(CCEaseSineIn.class,moveR)));
		
		CCActionInterval.CCMoveBy move;
		CCSprite spr;	
		
		String[] smallFileNames = new String[] { "loading_cloud_large_1.png","loading_cloud_large_2.png","loading_cloud_large_3.png",
				"loading_cloud_small_1.png","loading_cloud_small_2.png","loading_cloud_small_3.png","loading_cloud_small_4.png"};
		
		// Even-numbered clouds drift right and odd ones left by 0.7 screen widths, starting in the
		// middle 40 to 60% of the width.
		for (int i=0; i<NUMBER_OF_SMALL_CLOUDS; ++i)
		{
			spr = CCSprite.spriteWithSpriteFrameName(smallFileNames[ rnd.nextInt(smallFileNames.length) ]);
			spr.setPosition(winSize.width*(0.4f+rnd.nextFloat()*0.2f),winSize.height * rnd.nextFloat());
			if (((i&1)==0))
			{
				// Built as a CCMoveBy, so the offset is added to the cloud's random start rather
				// than taken as a target.
				move = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, time, winSize.width * 0.7f, 0);
			} else {
				move = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, time, winSize.width * -0.7f, 0);
			}
			spr.runAction(CCEaseSineIn.actionWithAction(CCEaseSineIn.class,move));
			addChild(spr,2);
		}
		
		// The panel drops by one screen height in a third of the opening time, clearing the view
		// before the clouds finish.
		move = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, time * 0.33f, 0.0f, -winSize.height);
		mPanel.runAction(move);
	}
}
