package com.hg.cloudsandsheep.objects;

/** Halloween variant of the ball (shop id 36). */
public class ItemBallHalloween extends ItemBall {

	public ItemBallHalloween(ItemGraphics frameSupply) {
		super(frameSupply);
	}
}
