package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

/** Cake from the shop: food for sheep. */
public class CakeProp extends EdibleProp {

	protected ItemGraphics mFrameSupply;

	public CakeProp(ItemGraphics frameSupply, PropSprite sprite, int foodSupply) {
		super(sprite, foodSupply, null);
		mFrameSupply = frameSupply;
	}
}
