package com.hg.cloudsandsheep.objects;

import com.hg.cloudsandsheep.objects.sheep.Sheep;

/** Paddling pool a sheep can bathe in (shop id 19). */
public class ItemPool extends AbstractItem {

	protected ItemGraphics mFrameSupply;

	public ItemPool(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}

	/** The bathing sheep, or null. */
	public Sheep getSheep() {
		throw new UnsupportedOperationException("gap");
	}

	/** Lets a sheep in (or out with null); returns whether it worked. */
	public boolean setSheep(Sheep sheep) {
		throw new UnsupportedOperationException("gap");
	}

	/** Starts the splash of a sheep jumping in. */
	public void startSplash() {
		throw new UnsupportedOperationException("gap");
	}
}
