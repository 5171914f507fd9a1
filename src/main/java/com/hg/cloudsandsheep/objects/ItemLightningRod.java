/*
 * Places a lightning rod that blocks sheep like a thin pole and lights up when it is struck.
 * onSpawn builds the rod picture, puts a hidden glow sprite above it and sets the collision data.
 * strikeByLightning uses the glow and the scene's challenge controller, so it must come after
 * onSpawn. The two getters give the sprite's world position.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCSprite;

/**
 * Lightning rod that draws the strike of a nearby thunder cloud (shop id 16). A flashing cloud
 * looks for the nearest rod through the GeneralTracker and, when one stands within reach, aims its
 * lightning at the rod's tip instead of striking what lies below it. The struck rod glows for a
 * moment, and every strike counts for the lightning rod challenge.
 */
public class ItemLightningRod extends AbstractItem {

	/** Seconds the rod glows after a strike. */
	protected static final float GLOW_DURATION = 1.0f;
	/** The rod is a thin pole the sheep walk around. */
	protected static final float POLE_RADIUS = 8;

	protected ItemGraphics mFrameSupply;

	protected CCSprite mRod;
	protected CCSprite mGlow;

	public ItemLightningRod(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}

	@Override
	public short getType() {
		return 6;
	}

	/** World x of the rod's tip. */
	public float getWorldPositionX() {
		return mSprite.mWorldPosition.x;
	}

	/** World y of the rod's tip; the cloud aims its lightning above this ground point. */
	public float getWorldPositionY() {
		return mSprite.mWorldPosition.y;
	}

	@Override
	public void onSpawn() {
		mRod = CCSprite.spriteWithSpriteFrame(mFrameSupply.getLightningRod());
		CGGeometry.CGSize size = mRod.contentSize();
		mSprite.setContentSize(size.width, size.height);
		mRod.setPosition(0.5f * size.width, 0.5f * size.height);
		mSprite.addChild(mRod, 0);

		mGlow = CCSprite.spriteWithSpriteFrame(mFrameSupply.getLightningRodGlow());
		mGlow.setPosition(0.5f * size.width, 0.5f * size.height);
		mGlow.setVisible(false);
		mSprite.addChild(mGlow, 1);

		// The collision radius is the fixed POLE_RADIUS rather than a share of the picture, while
		// the collision height is the full picture height.
		mSprite.mRadius = POLE_RADIUS;
		mSprite.mSqRadius = POLE_RADIUS * POLE_RADIUS;
		mSprite.mSolid = true;
		mSprite.mCollisionType = 1;
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionHeight = size.height;
	}

	/** The lightning strikes the rod: it glows and fades, and the strike counts. */
	public void strikeByLightning() {
		// Every strike counts, including one that comes while the glow from the previous strike is
		// still fading.
		mSprite.mScene.challengeController.addSuccess(59);
		// Stopping the running fade first restarts the glow at full opacity. Without it, a second
		// strike within GLOW_DURATION would be cut short by the hide at the end of the first
		// sequence.
		mGlow.stopAllActions();
		mGlow.setVisible(true);
		mGlow.setOpacity(255);
		mGlow.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.actionWithDuration(CCFadeOut.class, GLOW_DURATION),
				CCAction.action(CCHide.class)));
	}
}
