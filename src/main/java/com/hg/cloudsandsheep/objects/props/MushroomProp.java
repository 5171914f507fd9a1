/*
 * Mushroom food that also carries a poison amount. Fungicide empties its supply, shrinks it
 * through the edible base and records the challenge success, but only while it is not already
 * eaten up.
 */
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

	/** How much a second of eating the mushroom poisons a sheep. */
	public float getPoison() {
		return mPoison;
	}

	@Override
	public int getType() {
		// Type 3 is the save type that PropSprite.read rebuilds through the map generator's
		// mushroom.
		return 3;
	}

	/** Fungicide was sprayed on the mushroom: it withers away, which counts for challenge 11. */
	public void onFungicide() {
		if (!mEatenUp) {
			mFoodSupply = 0;
			dieAndShrink();
			mSprite.mScene.challengeController.addSuccess(11);
		}
	}
}
