package com.hg.cloudsandsheep.objects;

/** Ball the player and the sheep kick and throw around (shop id 2); base of the soccer ball. */
public class ItemBall extends AbstractItem {

	protected ItemGraphics mFrameSupply;
	/** Height of the ball above the ground. */
	protected float mHeight = 0;

	public ItemBall(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}

	/** Lifts the ball to the given height above the ground, from where it falls. */
	public void setHeightOffset(float height) {
		mHeight = height;
	}
}
