/*
 * Swaps in the soccer frame from ItemGraphics and reports its own item type; everything else is
 * inherited from ItemBall unchanged.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCSpriteFrame;

/** Soccer ball placed by the soccer scenario: the ball in its soccer look. */
public class ItemBallSoccer extends ItemBall {

	public ItemBallSoccer(ItemGraphics frameSupply) {
		super(frameSupply);
	}

	@Override
	protected CCSpriteFrame getBallFrame() {
		return mFrameSupply.getBallSoccer();
	}

	@Override
	public short getType() {
		return 15;
	}
}
