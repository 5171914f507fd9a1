package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

/** Halloween pumpkin: food for sheep. */
public class PumpkinProp extends EdibleProp {

	protected ItemGraphics mFrameSupply;

	public PumpkinProp(ItemGraphics frameSupply, PropSprite sprite, float foodSupply) {
		super(sprite, foodSupply, null);
		mFrameSupply = frameSupply;
	}
}
