/*
 * A winter tree prop that switches between a snow-covered frame and a bare frame of the same
 * variant. A tap goes through TreeProp.shake. Only a shake that actually starts on a snowy tree
 * bares it, resets the snowfall count and reports a success to the challenge controller. Calls to
 * rain then add up on the bare tree, and once they reach SNOW_TO_COVER the default snowy frame
 * comes back.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

/**
 * Snow-covered tree of the winter scenario. Shaking it throws its snow off (a snowless trees
 * challenge counts it); falling snow covers it again. Like every prop in the tree's place it is
 * saved by its type and random value alone, so a loaded tree has its snow.
 */
public class SnowTreeProp extends TreeProp {

	/**
	 * Both arrays are indexed by the variant modulo their length, so the snowy and bare looks of
	 * one variant stay paired.
	 */
	private static final String[] FRAMES_SNOW = { "snowtree_1.png", "snowtree_2.png", "snowtree_3.png" };
	private static final String[] FRAMES_BARE = { "snowtree_1_bare.png", "snowtree_2_bare.png", "snowtree_3_bare.png" };
	/** Seconds of snowfall that cover a bare tree again. */
	private static final float SNOW_TO_COVER = 3f;

	/** Which of the snow tree looks this is. */
	protected int mVariant;
	protected boolean mSnowless = false;
	/** Snow fallen on the bare tree so far, in seconds of snowfall. */
	protected float mSnow = 0;

	public SnowTreeProp(PropSprite sprite, int variant) {
		super(sprite);
		mVariant = variant;
		setDefaultFrame(frame(FRAMES_SNOW));
	}

	private CCSpriteFrame frame(String[] names) {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(names[mVariant % names.length]);
	}

	@Override
	public int getType() {
		return 17;
	}

	private void showSnow(boolean snowless) {
		mSnowless = snowless;
		CCSpriteFrame frame = snowless ? frame(FRAMES_BARE) : mDefaultFrame;
		// Setting mSpriteFrame as well as the displayed frame keeps the sprite's stored frame in
		// step with what is shown.
		mSprite.mSpriteFrame = frame;
		mSprite.setDisplayFrame(frame);
	}

	@Override
	public boolean onTouchTap(float x, float y) {
		// shake() runs first, so a tree that is still swaying ignores the tap. A tap on a tree
		// that is already bare still shakes it but counts nothing.
		if (shake() && !mSnowless) {
			showSnow(true);
			mSnow = 0;
			mSprite.mScene.challengeController.addSuccess(85);
		}
		return false;
	}

	/** Snow falls on the tree (rain is snow in winter). */
	@Override
	public void rain(float amount) {
		if (mSnowless && amount > 0) {
			mSnow += amount;
			// Example: two calls of rain(1.5) on a bare tree bring mSnow to 3, and the snowy frame
			// returns.
			if (mSnow >= SNOW_TO_COVER) {
				showSnow(false);
			}
		}
	}
}
