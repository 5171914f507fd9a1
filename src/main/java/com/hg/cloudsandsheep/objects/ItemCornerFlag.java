/*
 * Shows an animated flag that turns with the wind. onSpawn sizes the item to the flag frame,
 * starts the endless flutter, sets a non-solid collision and schedules updates, so update can poll
 * the scene's wind speed each frame. When the sign of the wind flips, mDirection changes and
 * onScaleUpdate mirrors the sprite.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Corner flag of the soccer field, placed by the map generator. The flag flutters and blows with
 * the wind: it points to the right while the wind blows that way and to the left otherwise.
 */
public class ItemCornerFlag extends AbstractItem {

	protected PastureScene mScene;
	protected ItemGraphics mFrameSupply;

	protected CCSprite mFlag;
	/** 1 while the flag points right, -1 while it points left. */
	protected int mDirection = 1;

	public ItemCornerFlag(PastureScene scene, ItemGraphics frameSupply) {
		mScene = scene;
		mFrameSupply = frameSupply;
	}

	@Override
	public short getType() {
		return 14;
	}

	@Override
	public void onScaleUpdate() {
		// The vertical scale serves as the size, so the flag keeps its size when flipped: scaleY
		// 0.8 with direction -1 gives scaleX -0.8.
		mSprite.setScaleX(mDirection * mSprite.scaleY());
	}

	@Override
	public void onSpawn() {
		mFlag = CCSprite.spriteWithSpriteFrame(mFrameSupply.getCornerFlag());
		CGGeometry.CGSize size = mFlag.contentSize();
		mSprite.setContentSize(size.width, size.height);
		mFlag.setPosition(0.5f * size.width, 0.5f * size.height);
		mSprite.addChild(mFlag, 0);
		mFlag.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getCornerFlagAnimation(), false)));

		// The pole keeps props away and lets everything else pass.
		mSprite.mRadius = 0.5f * size.width;
		mSprite.mSqRadius = mSprite.mRadius * mSprite.mRadius;
		mSprite.mSolid = false;
		mSprite.mCollisionType = 0;
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionHeight = size.height;
		mSprite.scheduleUpdate();
	}

	@Override
	public void update(float deltaTime) {
		// A wind speed of exactly zero counts as blowing right.
		int direction = mScene.getWindSpeed() < 0 ? -1 : 1;
		// Rescales only when the sign changes, not on every frame.
		if (direction != mDirection) {
			mDirection = direction;
			onScaleUpdate();
		}
	}
}
