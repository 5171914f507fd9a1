package com.hg.cloudsandsheep.objects;

/** Lightning rod that draws the strike of a nearby thunder cloud (shop id 16). */
public class ItemLightningRod extends AbstractItem {

	protected ItemGraphics mFrameSupply;

	public ItemLightningRod(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}

	/** World x of the rod's tip. */
	public float getWorldPositionX() {
		throw new UnsupportedOperationException("gap");
	}

	/** World y of the rod's tip. */
	public float getWorldPositionY() {
		throw new UnsupportedOperationException("gap");
	}

	/** The lightning strikes the rod. */
	public void strikeByLightning() {
		throw new UnsupportedOperationException("gap");
	}
}
