/*
 * Places a ring that burns for a set time and can be lit again. mBurning and mBurnTime are the
 * shared state: update counts the time down each frame, and strikeByLightning resets it. Whenever
 * mBurning changes, showFlame is called so the flame sprite follows it. read and write store the
 * same two values in the same order. onSpawn shows whatever burning state is set at that moment
 * and schedules the updates that drive the countdown.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCSprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Burning ring the sheep leap through (shop id 23); a leap through the burning ring warms the
 * sheep. The ring is set alight when it is placed and burns out after a while; lightning lights
 * it again.
 */
public class ItemRingOfFire extends AbstractItem {

	/** Seconds the ring burns once lit. */
	protected static final float BURN_DURATION = 120;

	protected ItemGraphics mFrameSupply;
	protected boolean mBurning = true;
	/** Seconds left until the fire goes out. */
	protected float mBurnTime = BURN_DURATION;

	protected CCSprite mRing;
	protected CCSprite mFlame;

	public ItemRingOfFire(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}

	@Override
	public short getType() {
		return 3;
	}

	/** Whether the ring is on fire. */
	public boolean isBurning() {
		return mBurning;
	}

	@Override
	public void onSpawn() {
		mRing = CCSprite.spriteWithSpriteFrame(mFrameSupply.getRingOfFire());
		CGGeometry.CGSize size = mRing.contentSize();
		mSprite.setContentSize(size.width, size.height);
		mRing.setPosition(0.5f * size.width, 0.5f * size.height);
		mSprite.addChild(mRing, 0);

		mFlame = CCSprite.spriteWithSpriteFrame(mFrameSupply.getRingOfFireFlame());
		mFlame.setPosition(0.5f * size.width, 0.5f * size.height);
		mSprite.addChild(mFlame, 1);
		showFlame();

		mSprite.mRadius = 0.5f * size.width;
		mSprite.mSqRadius = mSprite.mRadius * mSprite.mRadius;
		mSprite.mSolid = true;
		mSprite.mCollisionType = 1;
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionHeight = size.height;
		mSprite.scheduleUpdate();
	}

	@Override
	public void read(DataInputStream stream) throws IOException {
		// The fields are read in the order write stores them, boolean first and float second.
		mBurning = stream.readBoolean();
		mBurnTime = stream.readFloat();
	}

	/** The flames show and flicker while the ring burns. */
	protected void showFlame() {
		// Stopping first keeps repeated calls from stacking a second flicker loop on the flame.
		mFlame.stopAllActions();
		mFlame.setVisible(mBurning);
		if (mBurning) {
			mFlame.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
					CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getRingOfFireFlameAnimation(), false)));
		}
	}

	/** Lightning sets the ring alight again. */
	@Override
	public void strikeByLightning(int lightningId, int charge, int source) {
		// Every strike restarts the full 120 seconds, even on a ring that is still burning.
		// showFlame runs only when the ring was out, so the animation of a burning flame goes on
		// without interruption.
		mBurnTime = BURN_DURATION;
		if (!mBurning) {
			mBurning = true;
			showFlame();
		}
	}

	@Override
	public void update(float deltaTime) {
		if (mBurning) {
			mBurnTime -= deltaTime;
			// A frame that takes the time past zero puts the fire out at once. For example, 0.3
			// seconds left and a 0.5 second frame leave -0.2, and the ring goes out; that negative
			// value stays until a strike resets it.
			if (mBurnTime <= 0) {
				mBurning = false;
				showFlame();
			}
		}
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeBoolean(mBurning);
		stream.writeFloat(mBurnTime);
	}
}
