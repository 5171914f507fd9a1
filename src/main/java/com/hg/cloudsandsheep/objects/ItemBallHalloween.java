/*
 * Gives the ball the Halloween frame from ItemGraphics and its own item type, keeping every other
 * behaviour of ItemBall unchanged.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCSpriteFrame;

/** Halloween variant of the ball (shop id 36): the same ball in its spooky look. */
public class ItemBallHalloween extends ItemBall {

	public ItemBallHalloween(ItemGraphics frameSupply) {
		super(frameSupply);
	}

	@Override
	protected CCSpriteFrame getBallFrame() {
		return mFrameSupply.getBallHalloween();
	}

	@Override
	public short getType() {
		return 16;
	}
}
