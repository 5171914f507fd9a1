package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;

/** Strawberry plant: food for sheep. */
public class StrawberryProp extends EdibleProp {

	public StrawberryProp(PropSprite sprite, float foodSupply, CCSpriteFrame[] eatenFrames) {
		super(sprite, foodSupply, eatenFrames);
	}
}
