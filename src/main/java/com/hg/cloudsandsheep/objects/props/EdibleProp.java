package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;

/** A prop the sheep eat: food supply, eaten-down frames, shrinks away when empty. */
public class EdibleProp extends ProtoProp {

	/** Food left, and the food it started with. */
	protected float mFoodSupply;
	protected float mStartFoodSupply;
	/** Frames of the eaten-down prop, the most eaten first; may be null. */
	protected CCSpriteFrame[] mEatenFrames;

	public EdibleProp(PropSprite sprite, float foodSupply, CCSpriteFrame[] eatenFrames) {
		super(sprite, true);
		mFoodSupply = foodSupply;
		mStartFoodSupply = foodSupply;
		mEatenFrames = eatenFrames;
	}

	/** The prop is eaten up: it shrinks away and leaves the pasture. */
	public void dieAndShrink() {
		throw new UnsupportedOperationException("gap");
	}

	/** Whether a sheep plays its eating animation on this prop. */
	public boolean usesEatingAnimation() {
		throw new UnsupportedOperationException("gap");
	}
}
