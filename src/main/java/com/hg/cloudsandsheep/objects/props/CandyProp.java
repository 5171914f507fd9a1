package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

/** Halloween candy: food that may poison the sheep. */
public class CandyProp extends EdibleProp {

	/** The usual poison factor of candy. */
	public static final float POISON_FACTOR = 0.5f;

	protected ItemGraphics mFrameSupply;
	/** How much of the eaten candy poisons the sheep. */
	protected float mPoisonFactor;

	public CandyProp(ItemGraphics frameSupply, PropSprite sprite, float foodSupply, float poisonFactor) {
		super(sprite, foodSupply, null);
		mFrameSupply = frameSupply;
		mPoisonFactor = poisonFactor;
	}
}
