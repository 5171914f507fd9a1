package com.hg.cloudsandsheep.objects;

import com.hg.cloudsandsheep.objects.sheep.Sheep;

/** Slot machine a sheep gambles at; pays out shop items as prizes (shop id 49). */
public class ItemSlotMachine extends AbstractItem {

	protected ItemGraphics mFrameSupply;

	public ItemSlotMachine(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}

	/** The sheep pulls the lever. */
	public void gamble(Sheep sheep) {
		throw new UnsupportedOperationException("gap");
	}

	/** The sprite hosting the machine. */
	public ItemSprite getItemSprite() {
		return mSprite;
	}

	/** Gives the won prize to the sheep. */
	public void handPrizeToSheep(Sheep sheep) {
		throw new UnsupportedOperationException("gap");
	}

	/** Whether a prize waits to be handed out. */
	public boolean isPrizeAvailable() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public short getType() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void onSpawn() {
		throw new UnsupportedOperationException("gap");
	}
}
