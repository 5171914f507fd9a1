package com.hg.cloudsandsheep.objects;

/** Sunshade that gives the sheep shade (shop id 25). */
public class ItemSunshade extends AbstractItem {

	protected ItemGraphics mFrameSupply;

	public ItemSunshade(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}
}
