package com.hg.cloudsandsheep.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.cocos2dextensions.ComboAction;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.QuickslotBar;
import com.hg.cloudsandsheep.shop.ShopItem;
import com.hg.framework.FrameworkWrapper;

import java.util.ArrayList;

/**
 * Displays happy points in the pasture.
 */

public class Hud implements CCTouchDelegateProtocol.CCTargetedTouchDelegate{
	/**
	 * The star sits at a fixed x when this is false; when true it follows the left edge of the
	 * digits.
	 */
	private static final boolean HAPPY_STAR_RELATIVE = false;
	private static final float HAPPY_STAR_X = 96f;
	private static final float HAPPY_STAR_Y = 2.5f;

	/**
	 * Maximum number of points that can be displayed.
	 */
	private static final int 	MAX_DIGITS = 99999;
	/**
	 * The idle delay is drawn from [TIME_TO_IDLE, TIME_TO_IDLE + TIME_TO_IDLE_VARIATION), which is
	 * 5 to 10 seconds.
	 */
	private static final float 	TIME_TO_IDLE = 5f;
	private static final float 	TIME_TO_IDLE_VARIATION = 5f;

	private static final float 	DISTANCE_TO_TOP = 4f;
	private static final float 	DISTANCE_TO_RIGHT = 4f;
	/**
	 * Each digit moves left by its width minus this amount, so neighbouring digits overlap
	 * slightly.
	 */
	private static final float 	NUMBER_OVERLAP = 3.5f;
	/**
	 * The touch hit area is measured in the panel's local space using these fixed sizes, not the
	 * sprite's content size.
	 */
	private static final float 	PANEL_WIDTH = 139f;
	private static final float 	PANEL_HEIGHT = 35f;

	/**
	 * This is the minimum number of seconds between two counting steps of the displayed value.
	 */
	private static final float 	DIGIT_ANIMATION_TIME = 0.12f;
	private static final float 	HAPPY_STAR_OFFSET = 9f;

	/** Primary graphics node */
	private CCNode 				mMainNode;
	/** Node containing digit sprites */
	private CCNode 				mDigitNode;
	public CCSprite 		mPanel;
	private CCSprite 		mStar;
	private CCSprite 		mEyes;
	/** Array of digit graphics */
	private CCSpriteFrame[] 	mNumbers;
	/** Dynamic array of digit sprites (digits are instantly filled in, but not instantly removed in most cases. Leftover sprite frames are just set as hidden to avoid overhead) */
	private ArrayList<CCSprite> mDigitSprites;

	/** Black bar filling the area beside a right-aligned ad if required */
	private CCNode mBlackBar;

	/** Reference back to the running scene */
	private PastureScene 		mScene;
	private HudGraphics			mHudGfx;
	private ShopBubble			mShopBubble;
	private ShopBubble			mShopBubbleFree;
	private ShopBubbleRewardedVideo	mShopBubbleRewardedVideo;

	/** Counter for timed idle animation */
	private float 	mTimeToIdle;
	/** Alternates between the free and the normal shop bubble */
	private boolean mDisplayFree;

	/** True if current number of displayed points needs to be changed */
	private boolean mPointsChanged=false;
	/** Indicates whether points were added or subtracted */
	private boolean mPointsAdded=true;
	/** Counter to determine when to increase digits */
	private float 	mTimeSinceLastChange=0;
	/** Current real happy points */
	private int		mHappyPoints;
	/** Points currently displayed */
	private int		mShownHappyPoints;
	/** Points bought with real money */
	private int		mBoughtHappyPoints;
	
	// ---------- Init/Cleanup methods ----------
	public Hud(PastureScene newScene, HudGraphics newHudGfx) {
		super();
		mScene = newScene;
		mDigitSprites = new ArrayList<CCSprite>();
		mHudGfx = newHudGfx;

		mHappyPoints = 0;

		mPointsChanged = true;
		mDisplayFree = false;

		mTimeToIdle = ((float)Math.random() * TIME_TO_IDLE_VARIATION) + TIME_TO_IDLE;
	}

	/**
	 * Initializes main node and all required sprites.
	 */
	public void prepareNode() {
		mMainNode = CCNode.node(CCNode.class);
		// With a top-right anchor, every child is placed at a negative offset from the HUD's
		// top-right corner.
		mMainNode.setAnchorPoint(1f, 1f);

		// mMainNode must exist first, because updatePosition positions it and may add the black
		// bar to it.
		updatePosition();

		mDigitNode = CCNode.node(CCNode.class);
		mDigitNode.setAnchorPoint(1f, 1f);

		mMainNode.addChild(mDigitNode);

		mStar = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happypoint01.png"));
		mStar.setAnchorPoint(1f, 1f);
		mMainNode.addChild(mStar, 1);

		mEyes = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happypoint_h01.png"));
		mEyes.setAnchorPoint(0f, 0f);
		mStar.addChild(mEyes, 1);

		mPanel = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("panel01.png"));
		mPanel.setAnchorPoint(1f, 1f);
		// The panel is drawn at z -2, behind the digits and the star (z 1).
		mMainNode.addChild(mPanel, -2);

		// The frame index equals the digit value, because rebuildDisplay indexes this array with 0
		// to 9.
		mNumbers = new CCSpriteFrame[10];
		for (int i = 0; i < mNumbers.length; i++) {
			mNumbers[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("score_" + i + ".png");
		}

		mShopBubble = new ShopBubble(mScene);
		// Each bubble is anchored at the panel's bottom-left corner.
		mShopBubble.setPosition(-mPanel.contentSize().width, -mPanel.contentSize().height);
		mMainNode.addChild(mShopBubble);

		mShopBubbleFree = new ShopBubbleFree(mScene);
		mShopBubbleFree.setPosition(-mPanel.contentSize().width, -mPanel.contentSize().height);
		mMainNode.addChild(mShopBubbleFree);

		mShopBubbleRewardedVideo = new ShopBubbleRewardedVideo(mScene);
		mShopBubbleRewardedVideo.setPosition(-mPanel.contentSize().width, -mPanel.contentSize().height);
		mMainNode.addChild(mShopBubbleRewardedVideo);

		// This must run last, because it needs mNumbers, mStar and mDigitNode.
		rebuildDisplay();
	}

	// ---------- Implementation of touch delegate ----------
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		if (mScene.flockPermissions.getPermissionShopIcon()) {
			if (mScene.getMain().iapHelper != null && mScene.getMain().iapHelper.isBillingSupported()) {
				// The touch is converted from view coordinates to GL coordinates, then into the
				// panel's local space.
				CGGeometry.CGPoint point = touch.locationInView();
				point.set(CCDirector.sharedDirector().convertToGL(point));
				point.set(mPanel.convertToNodeSpace(point));

				// Bounds are strict, so touches exactly on an edge do not open the shop.
				if (point.x > 0 && point.y > 0 && point.x < PANEL_WIDTH && point.y < PANEL_HEIGHT) {
					mScene.qBar.selectSlot(0);
					ShopItem shopAccessItem = mScene.qBar.getShopAccessItem();
					mScene.shopGui.getCategorySelect().setOldSelectedItemAny(shopAccessItem.getId());
					mScene.shopGui.openShop();
					mScene.shopGui.startWithItem(ItemContainer.getInstance().getItemById(1004));

					HapticLayer.getInstance().playDefaultButton();

					// Returning true claims the touch, so the other touch callbacks for it come
					// here.
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		// Intentionally left empty
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		// Intentionally left empty
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		// Intentionally left empty
	}

	// ---------- Methods ----------
	public void addHappyPoints(int points) {
		// Zero is ignored, so the quickslot bar is not notified.
		if (points != 0) {
			mHappyPoints += points;
			mPointsChanged = true;
			mPointsAdded = true;

			QuickslotBar qBar = mScene.qBar;
			if (qBar != null) {
				qBar.onChange();
			}
		}
	}

	/**
	 * This method adds touch handling for the Hud. Touches on the panel are intercepted
	 * by the Hud's touch handling methods and open the shop.
	 */
	public void addTouchDelegate() {
		// The touch priority is -5. Passing true swallows claimed touches, so lower-priority
		// delegates never see them.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -5, true);
	}

	/**
	 * Hides the black bar after the given delay and animation time.
	 */
	public void animateInWithBar(float delayTime, float barWidth, float animTime) {
		// The bar exists only when the ad is right-aligned. It is hidden once both the delay and
		// the animation time have passed.
		if (mBlackBar != null) {
			CCActionInterval.CCDelayTime delay = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, delayTime + animTime);
			mBlackBar.runAction(CCActionInterval.CCSequence.actionOne(delay, CCAction.action(CCActionInstant.CCHide.class)));
		}
	}

	public int getBoughtHappyPoints() {
		return mBoughtHappyPoints;
	}

	public int getHappyPoints() {
		return mHappyPoints;
	}

	public CCNode getNode() {
		return mMainNode;
	}

	public ShopBubble getShopBubbleNormal() {
		return mShopBubble;
	}

	public ShopBubble getShopBubbleFree() {
		return mShopBubbleFree;
	}

	public ShopBubbleRewardedVideo getShopBubbleRewardedVideo() {
		return mShopBubbleRewardedVideo;
	}

	public boolean isShopBubbleVisible() {
		return mShopBubble.visible() || mShopBubbleFree.visible() || mShopBubbleRewardedVideo.visible();
	}

	/**
	 * Removes the touch delegate again.
	 */
	public void removeTouchDelegate() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

	public void setBoughtHappyPoints(int boughtHappyPoints) {
		mBoughtHappyPoints = boughtHappyPoints;
	}

	/**
	 * The displayed value snaps to the new total with no counting. rebuildDisplay then clears
	 * mPointsChanged.
	 */
	public void setHappyPoints(int happyPoints) {
		mHappyPoints = happyPoints;
		mShownHappyPoints = mHappyPoints;

		rebuildDisplay();

		QuickslotBar qBar = mScene.qBar;
		if (qBar != null) {
			qBar.onChange();
		}
	}

	public void startCannotBuyAnimation() {
		// Stops any running animations and restores scale 1, so an interrupted scale animation
		// cannot leave the digits resized.
		resetAnimations();

		// At most one bubble is shown, and none while the shop is open.
		if (!mScene.shopGui.isOpen() && !isShopBubbleVisible()) {
			if (mDisplayFree && mScene.getMain().hasRewardedVideo()) {
				mShopBubbleFree.show();
			} else {
				mShopBubble.show();
			}
			// The flag toggles even when no rewarded video is available, so the free bubble can
			// appear at most every other time.
			mDisplayFree = !mDisplayFree;
		}

		startStarAnim(mHudGfx.getAnimation(HudGraphics.ANIMATION_STAR_CANNOT_BUY), mHudGfx.getAnimation(HudGraphics.ANIMATION_EYES_CANNOT_BUY));
		mDigitNode.runAction(mHudGfx.getAnimation(HudGraphics.ANIMATION_NUMBERS_LOSE));
	}

	public void subtractHappyPoints(int points) {
		if (points != 0) {
			mHappyPoints -= points;
			mPointsAdded = false;

			// A negative total is clamped to 0, and the display snaps to 0 with no count-down.
			if (mHappyPoints < 0) {
				setHappyPoints(0);
			}
			mPointsChanged = true;

			QuickslotBar qBar = mScene.qBar;
			if (qBar != null) {
				qBar.onChange();
			}
		}
	}

	public void updateAdSize(float adWidth, float adHeight) {
		final float distBetweenAds = 6f;

		float posX = -mPanel.contentSize().width;
		float posY = -mPanel.contentSize().height;

		// If the panel is 35 high and adHeight is 50, the overlap is 44 - 35 = 9. The bubble then
		// moves down by 9 and left by 2.25.
		float distBetweenAdsAndHud = (adHeight - distBetweenAds);

		if (distBetweenAdsAndHud + posY > 0) {
			posX -= 0.25f * (distBetweenAdsAndHud + posY);
			posY -= (distBetweenAdsAndHud + posY);
		}

		mShopBubbleRewardedVideo.setPosition(posX, posY);
	}

	public void updateBoughtHappyPoints() {
		MainGroup main = mScene.getMain();
		if (main != null) {
			// The stored purchase total uses the key "TutorialValue" plus the pasture id.
			SharedPreferences prefs = main.getPreferences(Context.MODE_PRIVATE);
			String key = "TutorialValue" + main.getPastureId();
			int tutorialValue = prefs.getInt(key, 0);

			// Read previous format information and move it over
			SharedPreferences prefs2 = main.getSharedPreferences("Main", Context.MODE_PRIVATE);
			int tutorial2Value = prefs2.getInt(key, 0);
			// A value in the "Main" preferences is added to the current one. The sum is committed
			// before the old key is removed.
			if (tutorial2Value > 0) {
				tutorialValue += tutorial2Value;
				SharedPreferences.Editor editor2 = prefs.edit();
				editor2.putInt(key, tutorialValue);
				editor2.commit();
				SharedPreferences.Editor editor = prefs2.edit();
				editor.remove(key);
				editor.commit();
			}

			if (tutorialValue != mBoughtHappyPoints) {
				int difference = tutorialValue - mBoughtHappyPoints;
				// If the stored value is lower, the in-memory total wins and overwrites storage.
				if (difference < 0) {
					// Saved value is lower than the bought points: restore the saved value
					Log.e("C&S", "Issue while trying to restore information about purchases!");
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(key, mBoughtHappyPoints);
					editor.commit();
				} else {
					// Only the increase is granted. For example, stored 500 against bought 300
					// adds 200 happy points.
					mBoughtHappyPoints = tutorialValue;
					addHappyPoints(difference);
				}
			}
		}
	}

	/**
	 * Most important method in Hud. 
	 * Checks for points to be changed and increases displayed value.
	 * Hides sprites if numbers decrease, adds sprites if new digits are added.
	 * Starts idle animation if no other animations are running.
	 */
	public void updateNode(float deltaTime) {
		// Time accumulates while idle too, so the first counting step after a change can happen at
		// once.
		mTimeSinceLastChange += deltaTime;

		mShopBubble.update(deltaTime);
		mShopBubbleFree.update(deltaTime);
		mShopBubbleRewardedVideo.update(deltaTime);

		if (!mPointsChanged) {
			mTimeToIdle -= deltaTime;
			// The timer stays at or below 0 and retries every frame until no star, eye or digit
			// animation is running.
			if (mTimeToIdle <= 0 && mStar.numberOfRunningActions() == 0 && mEyes.numberOfRunningActions() == 0 && mDigitNode.numberOfRunningActions() == 0) {
				mTimeToIdle = ((float)Math.random() * TIME_TO_IDLE_VARIATION) + TIME_TO_IDLE;
				mEyes.runAction(mHudGfx.getAnimation(HudGraphics.ANIMATION_EYES_IDLE));
			}
		} else {
			if (mTimeSinceLastChange > DIGIT_ANIMATION_TIME) {
				// The step size depends on the remaining gap and is always smaller than or equal
				// to it, so the count never overshoots. For example, a gap of 5000 steps by 3197,
				// and a gap of 150 steps by 31.
				int increment = (Math.abs(mShownHappyPoints - mHappyPoints));
				if (increment > 4000)	{
					increment = 3197;
				} else if (increment > 1000) {
					increment = 317;
				} else if (increment > 200) {
					increment = 97;
				} else if (increment > 100) {
					increment = 31;
				} else if (increment > 10) {
					increment = 9;
				} else if (increment > 5) {
					increment = 3;
				} else {
					increment = 1;
				}

				if (mShownHappyPoints < mHappyPoints) {
					mShownHappyPoints += increment;
				} else if (mShownHappyPoints > mHappyPoints) {
					mShownHappyPoints -= increment;
				} else {
					return;
				}

				mTimeSinceLastChange = 0;

				// The gain or lose animation starts only when nothing is running, so rapid steps
				// do not restart it.
				if (mStar.numberOfRunningActions() == 0 && mEyes.numberOfRunningActions() == 0 && mDigitNode.numberOfRunningActions() == 0) {
					if (mPointsAdded) {
						startStarAnim(mHudGfx.getAnimation(HudGraphics.ANIMATION_STAR_GAIN), mHudGfx.getAnimation(HudGraphics.ANIMATION_EYES_GAIN));
						mDigitNode.runAction(mHudGfx.getAnimation(HudGraphics.ANIMATION_NUMBERS_GAIN));
					} else {
						startStarAnim(mHudGfx.getAnimation(HudGraphics.ANIMATION_STAR_LOSE), mHudGfx.getAnimation(HudGraphics.ANIMATION_EYES_LOSE));
						mDigitNode.runAction(mHudGfx.getAnimation(HudGraphics.ANIMATION_NUMBERS_LOSE));
					}
				}

				rebuildDisplay();
			}
		}
	}

	public void updatePosition() {
		CGGeometry.CGSize winSize = mScene.getViewPortSize();
		float x = winSize.width;
		float y = winSize.height;
		if (mScene.getAdAlignRight()) {
			// The HUD is lowered by the ad height minus 1, so it sits just under a right-aligned
			// ad.
			y -= mScene.getAdHeight() - 1;

			// The bar is created only once, with the ad strip's height and the viewport's width.
			if (mBlackBar == null) {
				mBlackBar = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, new CCTypes.ccColor4B(0, 0, 0, 255), x, winSize.height - y);
				mBlackBar.setPosition(-winSize.width, 0);
				mMainNode.addChild(mBlackBar, -10);
			}
		}

		// Stops any running move so it cannot override the new position.
		mMainNode.stopAllActions();
		// The right safe-area inset keeps the HUD inside the usable screen area.
		mMainNode.setPosition(x - FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.RIGHT.ordinal()), y);
	}

	// ---------- Private methods ----------
	/**
	 * Updates Hud when points are reset/changed. Build display of proper number of digits.
	 * Sets unused sprites invisible.
	 */
	private void rebuildDisplay() {
		// Digits are laid out from right to left, starting DISTANCE_TO_RIGHT from the right edge.
		float digitX = -DISTANCE_TO_RIGHT;

		int i = 0;
		if (mShownHappyPoints > 0) {
			if (mShownHappyPoints > MAX_DIGITS) {
				mShownHappyPoints = MAX_DIGITS;
			}

			int digit = 1;
			// Digits are processed least significant first, and i ends as the digit count. For
			// example, 305 yields 5, 0, 3 with i = 3.
			for (i = 0; digit <= mShownHappyPoints && digit <= MAX_DIGITS; i++) {
				int num = (mShownHappyPoints / digit) % 10;
				CCSprite sprite = setupDigitSprite(i, mNumbers[num], digitX);

				digitX = digitX - (sprite.contentSize().width - NUMBER_OVERLAP);
				digit *= 10;
			}
		} else {
			// A zero or negative value shows a single "0".
			CCSprite sprite = setupDigitSprite(0, mNumbers[0], digitX);
			digitX = digitX - (sprite.contentSize().width - NUMBER_OVERLAP);
			i++;
		}

		// Extra sprites are hidden, not removed, so they can be reused when more digits are
		// needed.
		for (; i < mDigitSprites.size(); i++) {
			mDigitSprites.get(i).setVisible(false);
		}

		float starX;
		if (HAPPY_STAR_RELATIVE) {
			starX = digitX - HAPPY_STAR_OFFSET - NUMBER_OVERLAP;
		} else {
			starX = -HAPPY_STAR_X;
		}
		mStar.setPosition(starX, HAPPY_STAR_Y);

		// This stays true while the displayed value is still catching up to the real one, capped
		// at MAX_DIGITS.
		mPointsChanged = (Math.min(mHappyPoints, MAX_DIGITS) != mShownHappyPoints);
	}

	private void resetAnimations() {
		mStar.stopAllActions();
		mEyes.stopAllActions();
		mDigitNode.stopAllActions();

		mStar.setScale(1);
		mEyes.setScale(1);
		mDigitNode.setScale(1);
	}

	/**
	 * Adds a sprite with appropriate number in it.
	 *
	 * @param displayValue	Index of the digit sprite
	 * @param newDigit		Frame of the digit to display
	 * @param x				Desired x position of sprite
	 * @return				Reference to sprite
	 */
	private CCSprite setupDigitSprite(int displayValue, CCSpriteFrame newDigit, float x) {
		CCSprite sprite;
		// Indices arrive consecutively from 0, so a new sprite is always appended at exactly this
		// index.
		if (displayValue < mDigitSprites.size()) {
			sprite = mDigitSprites.get(displayValue);
			sprite.setDisplayFrame(newDigit);
			sprite.setVisible(true);

		} else {
			sprite = CCSprite.spriteWithSpriteFrame(newDigit);
			sprite.setAnchorPoint(1f, 1f);

			mDigitNode.addChild(sprite);
			mDigitSprites.add(sprite);
		}

		sprite.setPosition(x, -DISTANCE_TO_TOP);
		return sprite;
	}

	private void startStarAnim(CCAction starAnim, CCAction eyesAnim) {
		ComboAction starCombo = ComboAction.actionWithTwo(ComboAction.class, mStar, starAnim, mEyes, eyesAnim);
		mStar.runAction(starCombo);
	}
}
