/*
 * An edible prop that keeps all eating, regrowth and saving behaviour of its base and only reports
 * its own type, 2.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;

/** Flower: food for sheep and bees. */
public class FlowerProp extends EdibleProp {

	public FlowerProp(PropSprite sprite, float foodSupply, CCSpriteFrame[] eatenFrames) {
		super(sprite, foodSupply, eatenFrames);
	}

	@Override
	public int getType() {
		return 2;
	}
}
