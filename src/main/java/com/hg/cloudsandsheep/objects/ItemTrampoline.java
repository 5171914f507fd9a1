package com.hg.cloudsandsheep.objects;

import com.hg.cloudsandsheep.objects.sheep.Sheep;

/** Trampoline the sheep bounce on (shop id 27). */
public class ItemTrampoline extends AbstractItem {

	protected ItemGraphics mFrameSupply;

	public ItemTrampoline(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}

	/** A sheep lands on the trampoline; returns whether it bounces. */
	public boolean onBounce(Sheep sheep) {
		throw new UnsupportedOperationException("gap");
	}

	/** A sheep bounces off the trampoline. */
	public void onBounceOut(Sheep sheep) {
		throw new UnsupportedOperationException("gap");
	}

	/** Shows the cloth pressed down by the given depth. */
	public void setDepressionDepth(float depth) {
		throw new UnsupportedOperationException("gap");
	}
}
