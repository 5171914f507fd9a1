/*
 * A node holding three balloon sprites whose air is computed from one shared timer instead of
 * being stored per balloon. air(i) turns the timer into a fill from 0 to 1, and later balloons
 * last longer. update advances the timer and sets each sprite's scale and visibility from that
 * fill, and getBalloonCount sums the fills for the sheep's lift. popBalloon marks the
 * longest-lasting live balloon as popped, which forces its air to zero. setTimer lets a caller
 * restore the elapsed time.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * Balloons tied to a sheep that let it float until they pop or their time runs out (shop id 3).
 * The sheep rises by the balloons it has left; each balloon loses its air after a while, one
 * after the other, and a tap on them pops one at once. The node sits over the sheep's back, as
 * the sheep places it.
 */
public class ItemBalloon extends CCNode {

	/** Balloons a sheep gets. */
	private static final int BALLOON_COUNT = 3;
	/** Seconds the first balloon holds its air; each further one holds it longer by the step. */
	private static final float AIR_TIME = 12f;
	private static final float AIR_TIME_STEP = 3f;
	/** Seconds a balloon takes to lose its air. */
	private static final float DEFLATE_TIME = 2f;
	/** Where the balloons float, fanned out over the strings' knot. */
	private static final float[][] POSITIONS = { { 0f, 10f }, { -14f, 4f }, { 14f, 4f } };

	protected Sheep mSheep;
	protected ItemGraphics mFrameSupply;
	/** Time the balloons have flown. */
	protected float mTimer;

	protected CCSprite[] mBalloons = new CCSprite[BALLOON_COUNT];
	protected boolean[] mPopped = new boolean[BALLOON_COUNT];

	/** Creates the balloons for a sheep. */
	public static CCNode initWithSheep(Sheep sheep, ItemGraphics frameSupply) {
		ItemBalloon balloon = new ItemBalloon();
		balloon.init();
		balloon.mSheep = sheep;
		balloon.mFrameSupply = frameSupply;
		CCSpriteFrame[] frames = frameSupply.getBalloons();
		for (int i = 0; i < BALLOON_COUNT; i++) {
			// Frames repeat if fewer than three are supplied. The first balloon is added with z 1,
			// so it is drawn above the other two.
			CCSprite sprite = CCSprite.spriteWithSpriteFrame(frames[i % frames.length]);
			sprite.setAnchorPoint(0.5f, 0f);
			sprite.setPosition(POSITIONS[i][0], POSITIONS[i][1]);
			balloon.addChild(sprite, i == 0 ? 1 : 0);
			balloon.mBalloons[i] = sprite;
		}
		return balloon;
	}

	/** Air left in a balloon, from 1 (full) to 0 (gone). */
	private float air(int index) {
		if (mPopped[index]) {
			return 0;
		}
		// Example: balloon 1 starts losing air at 15 s. At an mTimer of 16 it has (12 + 3 + 2 -
		// 16) / 2 = 0.5 left, and at 17 it is gone. Balloon 0 stays full until 12 s and balloon 2
		// until 18 s.
		float left = AIR_TIME + index * AIR_TIME_STEP + DEFLATE_TIME - mTimer;
		return Math.max(0, Math.min(1, left / DEFLATE_TIME));
	}

	/** Balloons left, a balloon losing its air counting by the air it has left. */
	public float getBalloonCount() {
		// Example: at 13 s the count is 0.5 + 1 + 1 = 2.5. A popped balloon drops out of the count
		// at once.
		float count = 0;
		for (int i = 0; i < BALLOON_COUNT; i++) {
			count += air(i);
		}
		return count;
	}

	public float getTimer() {
		return mTimer;
	}

	/** One balloon pops: the one that would hold its air longest. */
	public void popBalloon() {
		// Searching from the last index takes the balloon with the most time left, not the one
		// already deflating. When every balloon is gone, the loop finds nothing and no sound
		// plays.
		for (int i = BALLOON_COUNT - 1; i >= 0; i--) {
			if (air(i) > 0) {
				mPopped[i] = true;
				// Hiding it here takes effect before the next update, which would hide it anyway
				// now that its air is 0.
				mBalloons[i].setVisible(false);
				Sounds sounds = Sounds.getInstance();
				sounds.playSoundRandom(Sounds.LIST_BALLOON_POP, false, mSheep, 1f, 0f,
						sounds.calculatePriority(mSheep, 60));
				return;
			}
		}
	}

	public void setTimer(float time) {
		mTimer = time;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		unscheduleUpdate();
		super.onExit();
	}

	/** Time passes; the balloons shrink as they lose their air. */
	@Override
	public void update(float deltaTime) {
		mTimer += deltaTime;
		for (int i = 0; i < BALLOON_COUNT; i++) {
			float air = air(i);
			// Hiding at zero air covers popped balloons as well as ones that have run out.
			mBalloons[i].setVisible(air > 0);
			mBalloons[i].setScale(air);
		}
	}
}
