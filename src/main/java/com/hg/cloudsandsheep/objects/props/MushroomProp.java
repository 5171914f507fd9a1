package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;

/** Mushroom: poisonous food that the fungicide removes. */
public class MushroomProp extends EdibleProp {

	/** How poisonous the mushroom is. */
	protected float mPoison;

	public MushroomProp(PropSprite sprite, float foodSupply, CCSpriteFrame[] eatenFrames, float poison) {
		super(sprite, foodSupply, eatenFrames);
		mPoison = poison;
	}

	/** Fungicide was sprayed on the mushroom. */
	public void onFungicide() {
		throw new UnsupportedOperationException("gap");
	}
}
