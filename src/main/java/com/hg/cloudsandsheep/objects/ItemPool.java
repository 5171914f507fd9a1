/*
 * Places a paddling pool that holds at most one sheep and plays a splash when a sheep jumps in.
 * onSpawn builds the pool picture and a hidden splash sprite, and sets a solid circle as wide as
 * the picture but only RIM_HEIGHT tall. setSheep owns the bathing sheep: it retains the sheep on
 * entry and releases it on exit, so each successful call with a sheep must be matched by one with
 * null. startSplash plays only the sound and the effect, and does not change which sheep is
 * bathing.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * Paddling pool a sheep can bathe in (shop id 19). One sheep at a time: a sheep that is thrown or
 * hops into the pool while another bathes is pushed out again by its own landing code.
 */
public class ItemPool extends AbstractItem {

	/** Seconds the splash of a sheep jumping in takes. */
	protected static final float SPLASH_DURATION = 0.6f;
	/** Height of the rim; a falling sheep below it is in the pool. */
	protected static final float RIM_HEIGHT = 15;

	protected ItemGraphics mFrameSupply;
	/** The bathing sheep. */
	protected Sheep mSheep;

	protected CCSprite mPool;
	protected CCSprite mSplash;

	public ItemPool(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}

	/** The bathing sheep, or null. */
	public Sheep getSheep() {
		return mSheep;
	}

	@Override
	public short getType() {
		return 1;
	}

	@Override
	public void onSpawn() {
		mPool = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPool());
		CGGeometry.CGSize size = mPool.contentSize();
		mSprite.setContentSize(size.width, size.height);
		mPool.setPosition(0.5f * size.width, 0.5f * size.height);
		mSprite.addChild(mPool, 0);

		mSplash = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPoolSplash());
		// Anchored at its bottom centre, so the splash rises from the middle of the pool as it
		// scales.
		mSplash.setAnchorPoint(0.5f, 0.0f);
		mSplash.setPosition(0.5f * size.width, 0.5f * size.height);
		mSplash.setVisible(false);
		mSprite.addChild(mSplash, 1);

		// The pool is an obstacle on the ground, as wide as its picture.
		mSprite.mRadius = 0.5f * size.width;
		mSprite.mSqRadius = mSprite.mRadius * mSprite.mRadius;
		mSprite.mSolid = true;
		mSprite.mCollisionType = 1;
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionHeight = RIM_HEIGHT;
	}

	/**
	 * Lets a sheep in (or out with null); returns whether it worked. Only a free pool lets a sheep
	 * in, and every sheep that gets in counts for the bathing challenge.
	 */
	public boolean setSheep(Sheep sheep) {
		if (sheep != null) {
			// A second sheep is refused and the first one stays; the caller learns this from the
			// false result.
			if (mSheep != null) {
				return false;
			}
			mSheep = sheep;
			// held while it bathes
			mSheep.retain();
			// The success counts only when a sheep actually gets in, never on a refused call.
			mSprite.mScene.challengeController.addSuccess(61);
			return true;
		}
		// A null call on an empty pool returns false and releases nothing, so an extra exit call
		// can never release the same sheep twice.
		if (mSheep == null) {
			return false;
		}
		mSheep.release();
		mSheep = null;
		return true;
	}

	/** Starts the splash of a sheep jumping in. */
	public void startSplash() {
		Sounds sounds = Sounds.getInstance();
		sounds.playSoundRandom(Sounds.LIST_PADDLING_POOL_SPLASH, false, mSprite, 1.0f, 0.0f,
				sounds.calculatePriority(mSprite, 60));
		// Stopping the running splash restarts it. Scale resets to 0.5 and opacity to full, then
		// over 0.6 seconds the splash grows to 1.2 while fading out, and the final hide clears it.
		mSplash.stopAllActions();
		mSplash.setVisible(true);
		mSplash.setOpacity(255);
		mSplash.setScale(0.5f);
		mSplash.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCSpawn.actions(
						CCScaleTo.actionWithDuration(CCScaleTo.class, SPLASH_DURATION, 1.2f),
						CCActionInterval.actionWithDuration(CCFadeOut.class, SPLASH_DURATION)),
				CCAction.action(CCHide.class)));
	}
}
