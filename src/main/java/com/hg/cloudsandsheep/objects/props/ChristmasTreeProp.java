/*
 * A tree that registers itself with the scene on spawn and puts a star sprite on its top. A tap
 * that shakes the tree while the star is there hides the star, spawns a happy point and starts a
 * countdown. The update scheduled on spawn shows the star again when the countdown ends. A tornado
 * takes the tree off the scene's list.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;

/**
 * Christmas tree of the winter scenario; the scene keeps a list of them (the tree stars challenge
 * needs one). A star grows on its top: shaking the tree lets the star go as a happy point, and
 * the next one grows in its place.
 */
public class ChristmasTreeProp extends TreeProp {

	/** The star on top, a frame of the happy point stars. */
	private static final int STAR_FRAME_SET = 9;
	/** Seconds a new star takes to grow. */
	private static final float STAR_GROW_TIME = 45f;
	/** The stars start from the scene's happy point height over the ground; this makes them start at the top. */
	private static final float HAPPY_POINT_HEIGHT = 35f;

	private CCSprite mStar;
	/** Seconds until the next star is there; 0 while it is. */
	private float mTimeToStar = 0;

	public ChristmasTreeProp(PropSprite sprite) {
		super(sprite);
		setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("christmastree.png"));
	}

	@Override
	public int getType() {
		return 18;
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		mSprite.mScene.registerChristmasTree(this);
		// The star uses the first frame of its frame set.
		mStar = CCSprite.spriteWithSpriteFrame(mSprite.mScene.getFxFrameSupply().getFx(STAR_FRAME_SET)[0]);
		mStar.setPosition(0.5f * mSprite.contentSize().width, mSprite.contentSize().height);
		mSprite.addChild(mStar, 1);
		mSprite.scheduleUpdate();
	}

	@Override
	public boolean onTouchTap(float x, float y) {
		// shake() is called first, so the tree shakes on every tap even while the star is still
		// growing back.
		if (shake() && mTimeToStar <= 0) {
			mTimeToStar = STAR_GROW_TIME;
			mStar.setVisible(false);
			PropSprite sprite = mSprite;
			sprite.mScene.spawnHappyPointOnWorld(sprite.mWorldPosition.x, sprite.mWorldPosition.y,
					sprite.contentSize().height - HAPPY_POINT_HEIGHT);
			sprite.mScene.challengeController.addSuccess(77);
		}
		return false;
	}

	/** The tree leaves the scene's list when a tornado carries it away. */
	@Override
	public void strikeByTornado() {
		if (mCanBeStruckByTornado) {
			mSprite.mScene.unregisterChristmasTree(this);
		}
		super.strikeByTornado();
	}

	@Override
	public boolean update(float deltaTime) {
		if (mTimeToStar > 0) {
			mTimeToStar -= deltaTime;
			// Only the step that crosses zero shows the star; later updates find the countdown at
			// or below zero and skip it.
			if (mTimeToStar <= 0) {
				mStar.setVisible(true);
			}
		}
		return false;
	}
}
