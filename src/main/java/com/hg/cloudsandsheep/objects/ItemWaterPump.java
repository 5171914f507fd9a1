package com.hg.cloudsandsheep.objects;

/** Water pump where the sheep drink (shop id 29). */
public class ItemWaterPump extends AbstractItem {

	protected ItemGraphics mFrameSupply;

	public ItemWaterPump(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}
}
