/*
 * Displays a statistics overlay for a pasture scene. The overlay has a stretched background, a
 * title with the level number, three mood legends with digit-sprite counters, a StatisticsView
 * graph, the elapsed time, the flock size and, on a level change, a bonus row. init builds the
 * layout once, and setNumbers later refills the legend counters created there. Touches run through
 * a small state machine: ccTouchBegan classifies a touch as on the close button or elsewhere,
 * ccTouchMoved drops it if it strays, and ccTouchEnded either closes through endView or asks the
 * view to show fully. endView credits the bonus once, consults the optional close callback and
 * pops the scene only while this scene is running.
 */
package com.hg.cloudsandsheep.menu;

import android.graphics.Paint;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.scenes.PastureScene;

public class StatisticsScreen extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	/**
	 * Consulted by endView on every close attempt, whether from the button or the back key;
	 * returning false keeps the screen open.
	 */
	public static interface IOnCloseCallback {
		/**
		 * Called when the Statistics are about to be closed.
		 * 
		 * @return True if the Statistics are allowed to close, otherwise false.
		 */
		public boolean callback();
	}
	
	/**
	 * Dark text colour; init pairs it with the cream outline colour below when building labels.
	 */
	public static final int COLOR_TEXT_R = 75;
	public static final int COLOR_TEXT_G = 65; 
	public static final int COLOR_TEXT_B = 40; 

	//cream: 255, 245, 217
	public static final int COLOR_OUTLINE_R = 255; 
	public static final int COLOR_OUTLINE_G = 245;
	public static final int COLOR_OUTLINE_B = 217;
	
	/**
	 * UNDEFINED means no touch is tracked, BUTTON a tap that began on the close button, and
	 * ANYWHERE a tap that began elsewhere.
	 */
	private static final int TOUCH_UNDEFINED = 0;
	private static final int TOUCH_BUTTON = 1;
	private static final int TOUCH_ANYWHERE = 2;
	
	/**
	 * Widens the close button's hit box by 5 points on every side.
	 */
	private static final float TOUCH_TOLERANCE = 5.0f;
	/**
	 * Compared against a squared distance, so a tap may drift about 20 points (the square root of
	 * 400) before it is dropped.
	 */
	private static final float TOUCH_TAP_LIMIT = 400.0f;

	private static final float PADDING_LEFT = 50.0f;
	private static final float PADDING_BOTTOM = 30.0f;

	/**
	 * Adjacent digit sprites overlap by 2 points, and digits sit 3 points below the container's
	 * origin.
	 */
	private static final float NUMBER_OVERLAP = 2.0f;
	private static final float NUMBER_CENTER_OFFSET_Y = -3;

	/**
	 * Width of the right-aligned flock-size label; it is also the base x offset for the sprites
	 * that follow it.
	 */
	private static final float SHEEP_TEXT_WIDTH = 90;
	
	/**
	 * GL position where the tracked touch began; ccTouchMoved measures drift from it.
	 */
	private CGGeometry.CGPoint mTouchStart = new CGGeometry.CGPoint();
	private int mTouchState = TOUCH_UNDEFINED;
	
	private IOnCloseCallback mOnCloseCallback = null;
	
	/**
	 * When true, init adds the bonus row and the OK button, and endView credits the bonus; endView
	 * clears it after crediting.
	 */
	private boolean mLevelChange = false;
	/**
	 * Bonus points per sheep; for example, a flock of 12 gives 36 points.
	 */
	private int mBonusFactor = 3;

	private CCSprite mButtonClose;
	private StatisticsView mView;
	PastureScene mPastureScene;
	
	/**
	 * Empty containers for the legend counters; they stay null until init runs the create*Legend
	 * methods, and setNumbers fills them.
	 */
	private CCNode mNumberHappy;
	private CCNode mNumberNormal;
	private CCNode mNumberAngry;

	
	/**
	 * Only stores its inputs; the whole layout is built later in init.
	 */
	public StatisticsScreen(PastureScene pastureScene, boolean levelChange) {
		super();
		
		mPastureScene = pastureScene;
		mLevelChange = levelChange;
	}
	
	/**
	 * Builds a legend from a left-anchored text sprite, a centred sheep sprite and an empty number
	 * container 70 points to the right, which is kept in mNumberAngry.
	 */
	private CCNode createAngryLegend() {
		CCNode legend = CCNode.node(CCNode.class);
		
		CCSprite text = CCSprite.spriteWithSpriteFrameName("statistic_angry.png");
		text.setAnchorPoint(0.0f, 0.5f);
		CCSprite sheep = CCSprite.spriteWithSpriteFrameName("angrycamera_h02.png");
		sheep.setAnchorPoint(0.5f, 0.5f);
		
		legend.addChild(text);
		legend.addChild(sheep);
		
		CCNode numbers = CCNode.node(CCNode.class);
		numbers.setPosition(70, 0);
		legend.addChild(numbers);
		
		mNumberAngry = numbers;

		return legend;
	}
	
	/**
	 * Same layout as the angry legend, plus an eye sprite added as a child of the sheep.
	 */
	private CCNode createHappyLegend() {
		CCNode legend = CCNode.node(CCNode.class);
		
		CCSprite text = CCSprite.spriteWithSpriteFrameName("statistic_happy.png");
		text.setAnchorPoint(0.0f, 0.5f);
		CCSprite sheep = CCSprite.spriteWithSpriteFrameName("happycamera_h02.png");
		sheep.setAnchorPoint(0.5f, 0.5f);
		CCSprite eye = CCSprite.spriteWithSpriteFrameName("happycamera_e01_open.png");
		eye.setAnchorPoint(0.0f, 0.0f);
		sheep.addChild(eye);
		
		legend.addChild(text);
		legend.addChild(sheep);
		
		CCNode numbers = CCNode.node(CCNode.class);
		numbers.setPosition(70, 0);
		legend.addChild(numbers);
		
		mNumberHappy = numbers;

		return legend;
	}
	
	/**
	 * Same layout as the angry legend; its number container is kept in mNumberNormal.
	 */
	private CCNode createNormalLegend() {
		CCNode legend = CCNode.node(CCNode.class);
		
		CCSprite text = CCSprite.spriteWithSpriteFrameName("statistic_normal.png");
		text.setAnchorPoint(0.0f, 0.5f);
		CCSprite sheep = CCSprite.spriteWithSpriteFrameName("selected_h01.png");
		sheep.setAnchorPoint(0.5f, 0.5f);
		
		legend.addChild(text);
		legend.addChild(sheep);
		
		CCNode numbers = CCNode.node(CCNode.class);
		numbers.setPosition(70, 0);
		legend.addChild(numbers);
		
		mNumberNormal = numbers;

		return legend;
	}

	
	
	/**
	 * Setter for a callback called when the Statistics should close,
	 * either by a click on the close button or by the back key.
	 * 
	 * @param callback A IOnCloseCallback, which is called.
	 */
	public void setOnCloseCallback(IOnCloseCallback callback) {
		mOnCloseCallback = callback;
	}
	
    /**
     * The back key goes through endView, like the close button, so the callback and bonus rules
     * apply to it too; other keys pass to the superclass.
     */
    @Override
    public void ccKeyUp(KeyEvent event, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			endView();
		} else {
			super.ccKeyUp(event, keyCode);
		}
    }

	/**
	 * Ends the Statistics screen, executing the OnCloseCallback beforehand, if it is
	 * defined.
	 */
	private void endView() {

		// Closes only while this scene is on top, so a repeat trigger after the pop, or while
		// another scene is pushed above, does nothing.
		if (CCDirector.sharedDirector().runningScene() == this) {
		
			if(mLevelChange) {
				// The bonus is credited once, before the close callback is first consulted.
				mPastureScene.hud.addHappyPoints(mPastureScene.sheepTracker.getFlockSize() * mBonusFactor);
				mLevelChange = false;
			}
			// Check with the close callback (if defined) whether it is OK for the
			// screen to close.
			boolean closeAllowed = (mOnCloseCallback != null)? mOnCloseCallback.callback() : true;
			// When the callback refuses, the scene stays and the bonus is already credited;
			// because the flag is cleared, later attempts don't add it again.
			if(closeAllowed) {
				CCDirector.sharedDirector().popScene();
			}
		}
	}

	/**
	 * Returns the CCSpriteFrame of the sprite image that represents the specified
	 * digit (0-9).
	 * 
	 * @param digit 0-9.
	 * 
	 * @return The digit's CCSpriteFrame.
	 */
	private CCSpriteFrame getDigit(int digit) {
		// Expects frames named score_0.png to score_9.png in the shared cache; callers pass only
		// 0–9.
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"score_" + digit + ".png");
	}

	/**
	 * Prepares a number to be shown with certain digit sprites. Removes all children
	 * from the specified CCNode and adds digit sprites as children to the node.
	 * 
	 * @param container CCNode to add digit sprites to. Will be emptied.
	 * @param number Number to display, can be multiple decimal digits.
	 * 
	 * @return The width of the resulting number including overlap.
	 */
	private float prepareNumbers(CCNode container, int number) {
		
		// Remove all children from the container.
		container.removeAllChildrenWithCleanup(true);
		
		// Digits are right-anchored and laid leftward from x=0, so the container's position marks
		// the number's right edge.
		float totalWidth = 0;
		
		// Negative values are also drawn as a single zero.
		if (number <= 0) {
			// If the number is 0, create the ZERO-digit and return
			// the contained spacing.
			CCSprite digit = CCSprite.spriteWithSpriteFrame(getDigit(0));
			digit.setAnchorPoint(1.0f, 0.5f);
			digit.setPosition(0, NUMBER_CENTER_OFFSET_Y);
			container.addChild(digit, 12);
			totalWidth += digit.contentSize().width;
			totalWidth += -NUMBER_OVERLAP;
		} else {
			// Go through the digits of the number and add all digits.
			float xPos = 0;
			int dec = 1;
			// dec steps 1, 10, 100 and so on, and (number / dec) % 10 picks digits from least to
			// most significant. For 305: 5 goes at x=0, then 0, then 3, and dec=1000 exceeds 305,
			// which ends the loop.
			while (dec <= number) {
				CCSprite digit = CCSprite.spriteWithSpriteFrame(getDigit((number / dec) % 10));
				digit.setAnchorPoint(1.0f, 0.5f);
				digit.setPosition(xPos, NUMBER_CENTER_OFFSET_Y);
				container.addChild(digit, 12);
				xPos -= digit.contentSize().width + -NUMBER_OVERLAP;
				// The width sums each digit's width minus the overlap; three digits 20 points wide
				// give 54.
				totalWidth += digit.contentSize().width + -NUMBER_OVERLAP;
				dec *= 10;
			}
		}
		
		return totalWidth;
	}
	
	/**
	 * Formats seconds as minutes:seconds below 5400 (90 minutes), otherwise as hours:minutes, each
	 * after a resource label. For example, 4000 gives 66:40, and 7300 rounds to 122 minutes,
	 * giving 2:02.
	 */
	private String setTime(float timeSum) {
		StringBuffer time = new StringBuffer();
		
		if(timeSum >= 90 * 60) {
			time.append(ResHandler.getString(R.string.statistic_time_hours));
			time.append(": ");
			// Rounds to whole minutes before splitting into hours and minutes.
			int timeSumH = Math.round(timeSum / 60);
			int hour = timeSumH / 60;
			int min = timeSumH % 60;
			time.append(hour);
			time.append(":");
			// Pads single digits to two places, so 2 minutes prints as 02.
			if(min < 10) {
				time.append("0" + min);
			} else {
				time.append(min);
			}
		} else {
			time.append(ResHandler.getString(R.string.statistic_time_minutes));
			time.append(": ");
			int timeSumM = Math.round(timeSum);
			int min = timeSumM / 60;
			int sec = timeSumM % 60;
			time.append(min);
			time.append(":");
			if(sec < 10) {
				time.append("0" + sec);
			} else {
				time.append(sec);
			}
		}
		
		return time.toString();
	}
	
	@Override
	public void init() {
		super.init();
		
		CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();
		
		CCSprite store_bg_left = CCSprite.spriteWithSpriteFrameName("shop_bg3.png");
		store_bg_left.setScaleX(-1);
		store_bg_left.setAnchorPoint(0, 0);
		CCSprite store_bg_right = CCSprite.spriteWithSpriteFrameName("shop_bg3.png");
		store_bg_right.setAnchorPoint(0, 0);
		
		CCSprite store_bg_middle = CCSprite.spriteWithSpriteFrameName("shop_bg2.png");
		store_bg_middle.setAnchorPoint(0, 0);
		
		store_bg_left.setPosition(PADDING_LEFT, PADDING_BOTTOM);
		store_bg_middle.setPosition(PADDING_LEFT, PADDING_BOTTOM);
		store_bg_right.setPosition(winSize.width - PADDING_LEFT, PADDING_BOTTOM);
		// The left cap is mirrored by scaleX -1, so it extends leftward from the left padding; the
		// right cap extends rightward from the right padding. The middle strip is stretched over
		// the width between the paddings, which is 380 points on a 480-wide window.
		store_bg_middle.setScaleX((winSize.width - PADDING_LEFT - PADDING_LEFT) / store_bg_middle.contentSize().width);
		
		addChild(store_bg_left, -3);
		addChild(store_bg_middle, -5);
		addChild(store_bg_right, -2);
		
		// clamp the x-span of the text to the inner part of the background image
		float stringWidth = winSize.width - PADDING_LEFT - PADDING_LEFT - 68 - 30;
		// color-definitions
		CCTypes.ccColor3B col_outline = new CCTypes.ccColor3B(COLOR_OUTLINE_R, COLOR_OUTLINE_G, COLOR_OUTLINE_B);
		CCTypes.ccColor3B col_text = new CCTypes.ccColor3B(COLOR_TEXT_R, COLOR_TEXT_G, COLOR_TEXT_B);
		
		// title of the view
		CCSprite title = LabelTTF.labelWithString(ResHandler.getString(R.string.statistic_label_title) + " " + (mPastureScene.levelControl.getLevel() + 1) , 
				mPastureScene.constants.fontBold, 24, col_text);
		// The title shows getLevel() + 1 and is centred over the text area; for a 480-wide window,
		// stringWidth is 480 - 100 - 68 - 30 = 282.
		title.setPosition(stringWidth * .5f + PADDING_LEFT, 220);
		title.setColor(col_outline);
		title.setAnchorPoint(.5f, 0);
		addChild(title);
		
		
		// happy
		CCNode happy = createHappyLegend();
		// The legends stack at y 220, 170 and 120, in a column 68 points left of the right
		// padding.
		happy.setPosition(winSize.width - PADDING_LEFT - 68, 220);
		addChild(happy, 12);
		
		// normal
		CCNode normal = createNormalLegend();
		normal.setPosition(winSize.width - PADDING_LEFT - 68, 120 + 50);
		addChild(normal, 16);
		
		// angry
		CCNode angry = createAngryLegend();
		angry.setPosition(winSize.width - PADDING_LEFT - 68, 120);
		addChild(angry, 21);
		
		// happiness statistics
		mView = StatisticsView.createWithList(this, mPastureScene.sheepTracker.getStatistics(), stringWidth, 116);
		// The time label below reads mView.getLastTimestamp(), so the view must be created before
		// that label.
		mView.setPosition(PADDING_LEFT, 95);
		addChild(mView, 10);
		
		// time-status
		CCSprite time = LabelTTF.labelWithString(setTime(mView.getLastTimestamp()), 
				mPastureScene.constants.fontRegular, 12, col_outline);
		time.setAnchorPoint(1.0f, 1.0f);
		// Anchored top-right, so the time text ends 39 points short of the text area's right edge.
		time.setPosition(stringWidth + PADDING_LEFT - (68 - 29), 108);
		time.setColor(col_text);
		addChild(time, 20);
		
		
		// flock-size
		int flocksize = mPastureScene.sheepTracker.getFlockSize();
		
		CCSprite sheeps = CCSprite.spriteWithSpriteFrameName("statistic_sheeps.png");
		sheeps.setAnchorPoint(0, 0.5f);
		addChild(sheeps, 25);

		CCSprite statusSheeps = LabelTTF.labelWithString(ResHandler.getString(R.string.statistic_sheeps) + ": ", SHEEP_TEXT_WIDTH, Paint.Align.RIGHT, 
				mPastureScene.constants.fontRegular, 12, col_outline);
		statusSheeps.setAnchorPoint(1, 0.5f);
		statusSheeps.setColor(col_text);
		addChild(statusSheeps, 24);
		
		CCNode nSheeps = CCNode.node(CCNode.class);
		addChild(nSheeps, 26);
		// prepareNumbers must run before the positions are set, because the returned width places
		// the container.
		float nSheepsWidth = prepareNumbers(nSheeps, flocksize);

		statusSheeps.setPosition(SHEEP_TEXT_WIDTH + PADDING_LEFT + 5, 70);
		sheeps.setPosition(PADDING_LEFT + SHEEP_TEXT_WIDTH + 7, 70);
		// The digits hang left of the container's origin, so placing it at the sprite's end plus
		// the number's width makes the number start right after the sheep sprite.
		nSheeps.setPosition(PADDING_LEFT + SHEEP_TEXT_WIDTH + 9 + nSheepsWidth + sheeps.contentSize().width, 70);
		
		
		// bonus
		if(mLevelChange) {
			// The bonus row starts near the right edge of the text area but is pushed right so it
			// stays 55 points past the flock-size number.
			float bonusOffset = stringWidth - 10;
			CCSprite bonus = CCSprite.spriteWithSpriteFrameName("statistic_bonus.png");
			bonus.setAnchorPoint(0, 0.5f);
			addChild(bonus, 28);

			// keep the bonus at least 55 points right of the flock-size number
			float minimumPos = PADDING_LEFT + SHEEP_TEXT_WIDTH + 9 + nSheepsWidth + sheeps.contentSize().width + 55;
			
			if(bonusOffset < minimumPos) {
				bonusOffset = minimumPos;
			}
			
			// The right-aligned label fills the gap between the flock number and bonusOffset, and
			// is at least 50 points wide.
			float bonusWidth = (float)Math.max(50,bonusOffset - (PADDING_LEFT + SHEEP_TEXT_WIDTH + 9 + nSheepsWidth + sheeps.contentSize().width));
			CCSprite bonusPoints = LabelTTF.labelWithString(ResHandler.getString(R.string.statistic_bonus_points) + ": ", 
					bonusWidth, Paint.Align.RIGHT, mPastureScene.constants.fontRegular, 12, col_outline);
			bonusPoints.setColor(col_text);
			bonusPoints.setAnchorPoint(1.0f, 0.5f);
			
			int bonusPointsCount = flocksize * mBonusFactor;
			
			CCNode bonusPoints_count = CCNode.node(CCNode.class);
			float bonusPoints_width = prepareNumbers(bonusPoints_count, bonusPointsCount);
			
			addChild(bonusPoints_count, 29);
			bonus.setPosition(bonusOffset + 2, 70);
			bonusPoints.setPosition(bonusOffset, 70);
			// Uses the same right-edge placement as the flock number, after the bonus sprite plus
			// a 4-point gap.
			bonusPoints_count.setPosition(bonusOffset + bonus.contentSize().width + bonusPoints_width + 4, 70);
			addChild(bonusPoints, 27);
		}

		// CLOSE-BUTTON (OK)
		if(mLevelChange) {
			// An OK button is shown after a level change, otherwise an exit button; both close
			// through endView.
			mButtonClose = CCSprite.spriteWithSpriteFrameName("shop_button_ok1.png");
		} else {
			mButtonClose = CCSprite.spriteWithSpriteFrameName("shop_button_exit.png");
		}
		mButtonClose.setAnchorPoint(1.0f, 0);
		// Anchored bottom-right, 10 points past the right padding; ccTouchBegan's hit test relies
		// on this anchor.
		mButtonClose.setPosition(winSize.width - PADDING_LEFT + 10, 45);
	    addChild(mButtonClose, 50);
	}
	
    @Override
    public void onEnter() {
    	    	
    	super.onEnter();
		// Registers as a swallowing targeted delegate only while on stage; onExit removes it so
		// the dispatcher stops calling a scene that has left.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
    }
    
    @Override
    public void onExit() {
    	
		super.onExit();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
    }

	public boolean ccTouchBegan(UITouch touch) {
		
		// Only one touch is tracked at a time.
		if (mTouchState != TOUCH_UNDEFINED) {

			// Another touch is already being handled at the moment.
			return false;
		}
		
		CGGeometry.CGPoint touchPoint = touch.locationInView();
		CGGeometry.CGPoint glTouchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);
		mTouchStart.set(glTouchPoint);
		
		// Test intersection with the close button.
		CGGeometry.CGPoint distanceToButton = new CGGeometry.CGPoint();
		// x is measured leftward from the button's right edge and y upward from its bottom edge,
		// matching the (1, 0) anchor; both must lie within the content size plus the tolerance.
		distanceToButton.x = mButtonClose.position.x - glTouchPoint.x;
		distanceToButton.y = glTouchPoint.y - mButtonClose.position.y;
		
		if (-TOUCH_TOLERANCE <= distanceToButton.x 
				&& distanceToButton.x <= mButtonClose.contentSize().width + TOUCH_TOLERANCE
				&& -TOUCH_TOLERANCE <= distanceToButton.y
				&& distanceToButton.y <= mButtonClose.contentSize().height + TOUCH_TOLERANCE) {
			
			mTouchState = TOUCH_BUTTON;
			HapticLayer.getInstance().playDefaultButton();
			return true;
		} else {
			// Touches outside the button are still claimed and swallowed, so they never reach the
			// scene drawn underneath.
			mTouchState = TOUCH_ANYWHERE;
			return true;
		}
	}

	public void ccTouchCancelled(UITouch touch) {
		
		// A cancelled touch is handled like a finished one, so a cancelled touch on the button
		// still closes the screen.
		ccTouchEnded(touch);
	}

	public void ccTouchEnded(UITouch touch) {
		
		// If ccTouchMoved has already reset the state, neither branch runs.
		switch (mTouchState) {
			case TOUCH_BUTTON:
				endView();
				HapticLayer.getInstance().playDefaultButton();
				break;
			case TOUCH_ANYWHERE:
				mView.showFully();
				break;
		}
		
		// Reset touch state.
		mTouchState = TOUCH_UNDEFINED;
	}
	
	public void ccTouchMoved(UITouch touch) {
		
		if (mTouchState == TOUCH_UNDEFINED) return;
		
		CGGeometry.CGPoint touchPoint = touch.locationInView();
		CGGeometry.CGPoint glTouchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);
		
		// For example, moving 15 points on both axes gives 450, which exceeds 400, so the touch is
		// dropped.
		float distanceSquared = (glTouchPoint.x - mTouchStart.x) * (glTouchPoint.x - mTouchStart.x)
				+ (glTouchPoint.y - mTouchStart.y) * (glTouchPoint.y - mTouchStart.y);

		if (distanceSquared > TOUCH_TAP_LIMIT) {
			// The touch has been moved too much; do not handle it as a tap.
			mTouchState = TOUCH_UNDEFINED;
		}
	}
	
	/* STATISTIC: method to set the statistics of the current Pasture instance at runtime */
	public void setNumbers(int happyValue, int normalValue, int angryValue)
	{
		// Returns early before init has created the legend containers; all three are created
		// together, so checking one is enough.
		if(mNumberAngry == null) {
			return;
		}
		
		prepareNumbers(mNumberHappy, happyValue);
		prepareNumbers(mNumberNormal, normalValue);
		prepareNumbers(mNumberAngry, angryValue);
	}
	
	@Override
    public void visit(){
		// Make sure the PastureScene is drawn.
        mPastureScene.visit();
        super.visit();
    }
}
