package com.hg.cloudsandsheep.objects;

/** Burning ring the sheep leap through (shop id 23). */
public class ItemRingOfFire extends AbstractItem {

	protected ItemGraphics mFrameSupply;

	public ItemRingOfFire(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}

	/** Whether the ring is on fire. */
	public boolean isBurning() {
		throw new UnsupportedOperationException("gap");
	}
}
