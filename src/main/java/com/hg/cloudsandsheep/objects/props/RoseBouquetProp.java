/*
 * Edible bouquet without eaten frames. Rain is overridden empty, so watering it has no effect.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

/** Bouquet of roses: bees go for it, sheep nibble it. */
public class RoseBouquetProp extends EdibleProp {

	/** Food of a fresh bouquet. */
	private static final float FOOD_SUPPLY = 100.0f;

	public RoseBouquetProp(ItemGraphics frameSupply, PropSprite sprite) {
		super(sprite, FOOD_SUPPLY, null);
		setDefaultFrame(frameSupply.getRoseBouquet());
	}

	@Override
	public int getType() {
		return 11;
	}

	/** Cut flowers do not grow back. */
	@Override
	public void rain(float amount) {
	}
}
