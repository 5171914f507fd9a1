/*
 * A node 200 wide and as high as given, with a stretched popup background at z 0 and, for each
 * addFriend, an icon, a name label and a score label at z 1. GooglePlusController creates and
 * inits it, adds rows as scores arrive and calls rollIn; the screens call rollOut and
 * updatePosition. The actions change only x: -200 hides the panel fully to the left, and the left
 * safe-area inset shows it.
 */
package com.hg.cloudsandsheep.googleplus;

import android.graphics.Paint;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.cocos2dextensions.StretchBox;
import com.hg.cloudsandsheep.menu.MenuGraphics;
import com.hg.framework.FrameworkWrapper;

/**
 * Friend-list panel that slides in at the left of the loading and pause screens: the friends on
 * the leaderboard, one row each from the top, with their names and scores, as many as fit the
 * panel's height. Its roll-out action has tag 42.
 */
public class GpFriendListNode extends CCNode {

	private static final float BACKGROUND_WIDTH = 200.0f;
	private static final float PADDING_TOP = 12.0f;
	private static final float ROW_HEIGHT = 30.0f;
	private static final float ICON_X = 18.0f;
	private static final float NAME_X = 36.0f;
	private static final float NAME_WIDTH = 100.0f;
	private static final float SCORE_X = 190.0f;
	private static final float SCORE_WIDTH = 52.0f;
	private static final int FONT_SIZE = 14;

	private static final float TIME_ROLL_IN = 0.5f;
	private static final float TIME_ROLL_OUT = 0.25f;
	private static final int TAG_ROLL_OUT = 42;

	private static final CCTypes.ccColor3B TEXT_OUTLINE = new CCTypes.ccColor3B(64, 64, 64);

	private MenuGraphics mFrameSupply;
	private Constants mConstants;
	private float mHeight;
	/**
	 * Rows placed so far; each new row goes one ROW_HEIGHT lower.
	 */
	private int mFriendCount = 0;

	public GpFriendListNode(MenuGraphics frameSupply, Constants constants, float height) {
		mFrameSupply = frameSupply;
		mConstants = constants;
		mHeight = height;
	}

	/**
	 * The width of the panel, which the screens keep free at their left.
	 */
	public static float getBackgroundWidth() {
		return BACKGROUND_WIDTH;
	}

	@Override
	public void init() {
		super.init();
		setAnchorPoint(0, 0);
		setContentSize(BACKGROUND_WIDTH, mHeight);

		StretchBox background = new StretchBox();
		// The background is a StretchBox, so the popup frame's corners keep their size at any
		// panel height.
		background.initWithFrame(mFrameSupply.getMenuPopupBackground(), CGGeometry.CGSizeMake(BACKGROUND_WIDTH, mHeight));
		background.setAnchorPoint(0, 0);
		background.setPosition(0, 0);
		addChild(background, 0);
	}

	/**
	 * Adds a row for a friend below the last one, if it still fits.
	 */
	public void addFriend(String name, long score) {
		// Row centres run down from the top: for a height of 320 the first is at 320 - 12 - 15 =
		// 293, the next at 263, and so on.
		float y = mHeight - PADDING_TOP - (mFriendCount + 0.5f) * ROW_HEIGHT;
		// A row whose centre would lie less than half a row above the bottom is dropped without
		// raising the count. At height 320 this keeps 10 rows, since the eleventh would sit at -7.
		if (y < ROW_HEIGHT * 0.5f) {
			return;
		}
		mFriendCount++;

		CCSprite icon = CCSprite.spriteWithSpriteFrame(mFrameSupply.getProfileIconSheepActive());
		icon.setAnchorPoint(0.5f, 0.5f);
		icon.setPosition(ICON_X, y);
		addChild(icon, 1);

		LabelTTF nameLabel = LabelTTF.labelRect(name, NAME_WIDTH, ROW_HEIGHT, Paint.Align.LEFT, mConstants.fontRegular, FONT_SIZE, TEXT_OUTLINE);
		nameLabel.setAnchorPoint(0, 0.5f);
		nameLabel.setPosition(NAME_X, y);
		addChild(nameLabel, 1);

		// The score label is right-aligned and anchored at its right edge, so scores end at x 190
		// and span 138 to 190, clear of names from 36 to 136.
		LabelTTF scoreLabel = LabelTTF.labelRect(String.valueOf(score), SCORE_WIDTH, ROW_HEIGHT, Paint.Align.RIGHT, mConstants.fontBold, FONT_SIZE, TEXT_OUTLINE);
		scoreLabel.setAnchorPoint(1, 0.5f);
		scoreLabel.setPosition(SCORE_X, y);
		addChild(scoreLabel, 1);
	}

	/**
	 * Slides the panel in from the left edge, next to the left safe-area inset.
	 */
	public void rollIn() {
		// Earlier actions are stopped first, so a running roll-out cannot pull the panel back out.
		stopAllActions();
		// Starting fully off screen at -200 makes every roll-in the same slide, whether or not the
		// panel was shown before.
		setPosition(-BACKGROUND_WIDTH, 0);
		CCActionInterval.CCMoveTo moveIn = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, TIME_ROLL_IN, getLeftInset(), 0);
		runAction(CCActionEase.actionWithAction(CCActionEase.CCEaseBounceOut.class, moveIn));
	}

	/**
	 * Slides the panel out over the left edge; the screens wait for this action (tag 42) to end.
	 */
	public void rollOut() {
		stopAllActions();
		// The current y is kept so that only x moves.
		CCAction moveOut = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, TIME_ROLL_OUT, -BACKGROUND_WIDTH, position.y);
		moveOut.setTag(TAG_ROLL_OUT);
		runAction(moveOut);
	}

	/**
	 * Follows a change of the left safe-area inset; a panel rolling out goes on.
	 */
	public void updatePosition() {
		// While the roll-out (tag 42) runs the panel is left alone, so it still ends off screen.
		if (getActionByTag(TAG_ROLL_OUT) != null) {
			return;
		}
		// Any roll-in is stopped and the panel jumps to the new inset.
		stopAllActions();
		setPosition(getLeftInset(), position.y);
	}

	private static float getLeftInset() {
		return FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.LEFT.ordinal());
	}
}
