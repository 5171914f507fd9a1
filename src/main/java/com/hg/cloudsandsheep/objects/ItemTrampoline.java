/*
 * Tracks one bouncing sheep with a bounce count and an occupation timer. Callers report each
 * landing through onBounce and a departure through onBounceOut. onBounce decides by who holds the
 * trampoline and how many bounces that sheep has had. update frees the trampoline once
 * OCCUPATION_TIME passes without a bounce. setDepressionDepth only moves the cloth sprite below
 * its rest position; the depth comes from the caller.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * Trampoline the sheep bounce on (shop id 27). A sheep landing on it bounces straight up, and its
 * weight presses the cloth down. The sheep keeps the trampoline for a moment after each bounce;
 * another sheep landing meanwhile is thrown off sideways, and so is the sheep itself once it has
 * had its bounces.
 */
public class ItemTrampoline extends AbstractItem {

	/** Height of the cloth; a falling sheep below it lands on the trampoline. */
	protected static final float CLOTH_HEIGHT = 20;
	/** Seconds a sheep keeps the trampoline after its last bounce. */
	protected static final float OCCUPATION_TIME = 1.5f;
	/** Bounces a sheep makes in a row; at the next landing it is thrown off. */
	protected static final int BOUNCES_MAX = 5;

	protected ItemGraphics mFrameSupply;
	/** The bouncing sheep, or null. */
	protected Sheep mSheep;
	/**
	 * Only meaningful while mSheep is set; each bounce restarts it.
	 */
	protected float mOccupationTime = 0;
	/** Bounces of the bouncing sheep so far. */
	protected int mBounces = 0;

	protected CCSprite mFrame;
	protected CCSprite mCloth;
	/** Position of the cloth at rest. */
	protected float mClothX;
	protected float mClothY;

	public ItemTrampoline(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}

	@Override
	public short getType() {
		return 2;
	}

	/**
	 * A sheep lands on the trampoline; returns whether it bounces. It does unless another sheep
	 * bounces there or it has had its bounces; every bounce counts for the trampoline challenge.
	 */
	public boolean onBounce(Sheep sheep) {
		// Another sheep is refused while the holder's time runs, and the count stays untouched.
		if (mSheep != null && mSheep != sheep) {
			return false;
		}
		// Trace: a first landing sets the count to 0 and then 1. Landings two to five raise it to
		// 5. The sixth finds 5, frees the trampoline and is refused, so the next landing starts a
		// new series.
		if (mSheep == null) {
			mBounces = 0;
		} else if (mBounces >= BOUNCES_MAX) {
			mSheep = null;
			return false;
		}
		mBounces++;
		mSheep = sheep;
		// Each bounce restarts the holding time, so a sheep keeps the trampoline as long as it
		// keeps bouncing.
		mOccupationTime = OCCUPATION_TIME;
		Sounds sounds = Sounds.getInstance();
		sounds.playSoundRandom(Sounds.LIST_TRAMPOLINE_JUMP, false, mSprite, 1.0f, 0.0f,
				sounds.calculatePriority(mSprite, 50));
		mSprite.mScene.challengeController.addSuccess(30);
		return true;
	}

	/** A sheep bounces off the trampoline. */
	public void onBounceOut(Sheep sheep) {
		// Only the holder can free the trampoline; a refused sheep leaving changes nothing.
		if (mSheep == sheep) {
			mSheep = null;
		}
	}

	@Override
	public void onSpawn() {
		mFrame = CCSprite.spriteWithSpriteFrame(mFrameSupply.getTrampoline());
		CGGeometry.CGSize size = mFrame.contentSize();
		mSprite.setContentSize(size.width, size.height);
		mFrame.setPosition(0.5f * size.width, 0.5f * size.height);
		mSprite.addChild(mFrame, 0);

		// the cloth spans the top of the frame
		mCloth = CCSprite.spriteWithSpriteFrame(mFrameSupply.getTrampolineCloth());
		mClothX = 0.5f * size.width;
		// Example: a frame 50 high with a cloth 10 high puts the cloth centre at 45, its top flush
		// with the frame top.
		mClothY = size.height - 0.5f * mCloth.contentSize().height;
		mCloth.setPosition(mClothX, mClothY);
		mSprite.addChild(mCloth, 1);

		mSprite.mRadius = 0.5f * size.width;
		mSprite.mSqRadius = mSprite.mRadius * mSprite.mRadius;
		mSprite.mSolid = true;
		mSprite.mCollisionType = 1;
		mSprite.mCollisionLayer = 1;
		// The collision height is the cloth height, not the sprite height as most items use.
		mSprite.mCollisionHeight = CLOTH_HEIGHT;
		mSprite.scheduleUpdate();
	}

	/** Shows the cloth pressed down by the given depth. */
	public void setDepressionDepth(float depth) {
		// A positive depth moves the cloth down from its rest point; 0 puts it back.
		mCloth.setPosition(mClothX, mClothY - depth);
	}

	@Override
	public void update(float deltaTime) {
		if (mSheep != null) {
			mOccupationTime -= deltaTime;
			// After the time runs out without a bounce, any sheep may take the trampoline.
			if (mOccupationTime <= 0) {
				mSheep = null;
			}
		}
	}
}
