package com.hg.cloudsandsheep.objects;

/** Soccer ball placed by the soccer scenario. */
public class ItemBallSoccer extends ItemBall {

	public ItemBallSoccer(ItemGraphics frameSupply) {
		super(frameSupply);
	}
}
