package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

/** Raspberry bush from the shop: food for sheep. */
public class RaspberryBushProp extends EdibleProp {

	/** Food of a fresh bush. */
	public static final float FOOD_SUPPLY = 100.0f;

	protected ItemGraphics mFrameSupply;

	public RaspberryBushProp(ItemGraphics frameSupply, PropSprite sprite) {
		super(sprite, FOOD_SUPPLY, null);
		mFrameSupply = frameSupply;
	}
}
