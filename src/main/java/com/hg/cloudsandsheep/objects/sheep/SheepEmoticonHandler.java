/*
 * A small state machine driven from the sheep: mTimer counts down either the pause before the next
 * bubble or the time the current bubble stays. prepare must run once before update or exiting,
 * because it builds the bubble and icon sprites and attaches them to the sheep; exiting detaches
 * them again. Each update reads the mind's condition through iconFor. show swaps the icon and pops
 * the bubble in with a scale action, and hide stops it and draws a new random pause.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

/**
 * Shows the emoticon bubbles over a sheep: now and then a sheep that lacks something (food,
 * water, sleep, warmth, coolness, health, love) shows what it lacks in a bubble over its head for a
 * moment, while it stands, walks, eats, falls asleep, kisses or drinks (Sheep.mayShowEmoticon).
 */
public class SheepEmoticonHandler {

	/** Where the bubble sits, in the sheep's own coordinates: over its head. */
	private static final float BUBBLE_X = 38f;
	private static final float BUBBLE_Y = 78f;
	/** Seconds a bubble shows. */
	private static final float SHOW_TIME = 2f;
	/** Seconds between two bubbles: at least the first, plus up to the second. */
	private static final float PAUSE_MIN = 6f;
	private static final float PAUSE_RANDOM = 8f;
	/** Seconds the bubble takes to pop up. */
	private static final float POP_TIME = 0.2f;

	protected final Sheep mSheep;

	protected CCSprite mBubble;
	protected CCSprite mIcon;
	/** Seconds until the next bubble, or, while one shows, until it goes. */
	protected float mTimer;
	protected boolean mShowing;

	public SheepEmoticonHandler(Sheep sheep) {
		mSheep = sheep;
	}

	/** The icon frame of what the sheep lacks in its condition, or null if it lacks nothing. */
	private static String iconFor(int condition) {
		// Conditions without a case here, such as fine, overfed, lonely or charged, return null
		// and never show a bubble.
		switch (condition) {
		case SheepMind.CONDITION_HUNGRY:
			return "sheep_emoticon_hungry.png";
		case SheepMind.CONDITION_THIRSTY:
			return "sheep_emoticon_thirsty.png";
		case SheepMind.CONDITION_TIRED:
			return "sheep_emoticon_tired.png";
		case SheepMind.CONDITION_SHIVERING:
			return "sheep_emoticon_cold.png";
		case SheepMind.CONDITION_OVERHEATED:
			return "sheep_emoticon_hot.png";
		case SheepMind.CONDITION_POISONED:
			return "sheep_emoticon_poison.png";
		case SheepMind.CONDITION_INJURED:
			return "sheep_emoticon_pain.png";
		case SheepMind.CONDITION_LOVING:
			return "sheep_emoticon_love.png";
		default:
			return null;
		}
	}

	private static CCSpriteFrame frame(String name) {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
	}

	/** The sheep leaves the scene. */
	public void exiting() {
		mBubble.stopAllActions();
		mBubble.removeFromParentAndCleanup(true);
		mShowing = false;
	}

	/** Sets up the bubbles when the sheep is built. */
	public void prepare() {
		mBubble = CCSprite.spriteWithSpriteFrame(frame("sheep_emoticon_bubble.png"));
		mBubble.setAnchorPoint(0.5f, 0f);
		mBubble.setPosition(BUBBLE_X, BUBBLE_Y);
		mBubble.setVisible(false);
		// The hungry frame is only a starting picture. show sets the real icon before the bubble
		// becomes visible.
		mIcon = CCSprite.spriteWithSpriteFrame(frame("sheep_emoticon_hungry.png"));
		// The icon is centred across the bubble and a little above its middle, at 55 percent of
		// its height.
		mIcon.setPosition(mBubble.contentSize().width * 0.5f, mBubble.contentSize().height * 0.55f);
		mBubble.addChild(mIcon);
		mSheep.addChild(mBubble, 10);
		// The first bubble waits between 6 and 14 seconds, drawn separately for each sheep.
		mTimer = PAUSE_MIN + mSheep.mScene.random.nextFloat() * PAUSE_RANDOM;
	}

	public void update(float deltaTime) {
		mTimer -= deltaTime;
		String icon = iconFor(mSheep.mMind.getCondition());
		if (mShowing) {
			// the bubble goes when its time is up, or when the sheep is no longer in the mood
			if (mTimer <= 0 || icon == null || !mSheep.mayShowEmoticon()) {
				hide();
			}
		} else if (mTimer <= 0) {
			if (icon != null && mSheep.mayShowEmoticon()) {
				show(icon);
			} else {
				// When there is nothing to show, or the sheep may not show it, only the fixed 6 s
				// pause passes before the next check, without the random part.
				mTimer = PAUSE_MIN;
			}
		}
	}

	private void show(String icon) {
		mShowing = true;
		mTimer = SHOW_TIME;
		mIcon.setDisplayFrame(frame(icon));
		// A pop action that is still running is stopped first, so it cannot override the new 0.01
		// starting scale.
		mBubble.stopAllActions();
		mBubble.setVisible(true);
		mBubble.setScale(0.01f);
		mBubble.runAction(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, POP_TIME, 1f));
	}

	private void hide() {
		mShowing = false;
		mTimer = PAUSE_MIN + mSheep.mScene.random.nextFloat() * PAUSE_RANDOM;
		// Stopping actions here also cuts a pop-up that is still in progress.
		mBubble.stopAllActions();
		mBubble.setVisible(false);
	}
}
