/*
 * Builds a parcel sprite and a faint shadow on its host ItemSprite and registers it as a solid
 * collision body. A tap marks the parcel and a cancel unmarks it. Only a release of a marked,
 * unopened parcel opens it: an unwrap sound plays, a star carrying mReward appears, then the
 * parcel despawns. Only the reward goes into the save.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Gift parcel that appears on the pasture and gives its reward when opened: a tap unwraps it, a
 * star worth its happy points rises from it to the star counter, and the parcel shrinks away. It waits on the pasture, also over
 * saving, until the player opens it.
 */
public class Gift extends AbstractItem {

	protected ItemGraphics mFrameSupply;
	/** The reward inside, in happy points. */
	protected int mReward;
	/** Whether the touch that went down on the parcel is still on it. */
	protected boolean mTapped = false;
	protected boolean mOpened = false;

	public Gift(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}

	/** Sets the reward inside the parcel. */
	public void setReward(int reward) {
		mReward = reward;
	}

	@Override
	public short getType() {
		// ItemSprite.read recreates the item from this saved id, so the id must not change once
		// games have been saved.
		return 11;
	}

	@Override
	public void onSpawn() {
		CCSprite parcel = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("item_gift.png"));
		CGGeometry.CGSize size = parcel.contentSize();
		// The host takes the parcel's size, and the parcel sits at half that size, so it fills the
		// host exactly.
		mSprite.setContentSize(size.width, size.height);
		parcel.setPosition(0.5f * size.width, 0.5f * size.height);
		mSprite.addChild(parcel, 1);

		CCSprite shadow = CCSprite.spriteWithSpriteFrame(mFrameSupply.getItemShadow());
		shadow.setOpacity(50);
		shadow.setOpacityModifyRGB(true);
		mSprite.mShadow = CCNode.node(CCNode.class);
		mSprite.mShadow.addChild(shadow);
		// Stretches the shadow to the parcel's width; for example, a 60-point parcel over a
		// 30-point shadow frame gives 2.
		mSprite.mShadowExtraScaling = size.width / shadow.contentSize().width;

		mSprite.mRadius = 0.5f * size.width;
		// The squared radius is kept next to the radius and has to change with it.
		mSprite.mSqRadius = mSprite.mRadius * mSprite.mRadius;
		mSprite.mSolid = true;
		mSprite.mCollisionType = 1;
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionHeight = size.height;
	}

	/** The scene asks twice for one touch; the parcel takes it and opens when it is let go. */
	@Override
	public boolean onTouchTap(float x, float y) {
		// An opened parcel refuses further taps, so the touch can go to another object.
		if (mOpened) {
			return false;
		}
		mTapped = true;
		return true;
	}

	@Override
	public void onTouchTapCancel() {
		// Once the tap has gone elsewhere, the release that follows leaves the parcel closed.
		mTapped = false;
	}

	/** Unwraps the parcel: the reward goes to the player and the parcel leaves. */
	@Override
	public void onTouchRelease() {
		if (!mTapped || mOpened) {
			return;
		}
		mTapped = false;
		// The parcel is marked opened before the sound, the star and the despawn, so a repeated
		// release cannot pay the reward twice.
		mOpened = true;
		Sounds sounds = Sounds.getInstance();
		sounds.playSoundRandom(Sounds.LIST_UNWRAP_GIFT, false, mSprite, 1.0f, 0.0f,
				sounds.calculatePriority(mSprite, 80));
		mSprite.mScene.spawnHappyPointOnScreen(mSprite.mScreenPosition.x,
				mSprite.mScreenPosition.y + 0.5f * mSprite.getSizeOnScreen().height, mReward, false);
		mSprite.despawn();
	}

	@Override
	public void read(DataInputStream stream) throws IOException {
		// Reads the single int that write stores; a restored parcel always starts closed and
		// untapped.
		mReward = stream.readInt();
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeInt(mReward);
	}
}
