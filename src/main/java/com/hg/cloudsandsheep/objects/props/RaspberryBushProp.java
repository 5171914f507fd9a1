/*
 * Edible bush that stays standing when eaten: dieAndShrink is empty, so an empty bush stays on the
 * pasture. The eaten frames go to the edible base, and rain is not overridden.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

/** Raspberry bush from the shop: food for sheep, whose berries grow back. */
public class RaspberryBushProp extends EdibleProp {

	/** Food of a fresh bush. */
	public static final float FOOD_SUPPLY = 100.0f;

	public RaspberryBushProp(ItemGraphics frameSupply, PropSprite sprite) {
		super(sprite, FOOD_SUPPLY, frameSupply.getRaspberryBushEaten());
		setDefaultFrame(frameSupply.getRaspberryBush());
	}

	/** The bush is not eaten up: it stays, without berries, until rain grows new ones. */
	@Override
	public void dieAndShrink() {
	}

	@Override
	public int getType() {
		return 10;
	}
}
