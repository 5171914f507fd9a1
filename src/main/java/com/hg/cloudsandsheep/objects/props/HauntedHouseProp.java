package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.specials.HalloweenBat;

import java.util.ArrayList;

/** Haunted house of the Halloween scenario: home of the bats, which bring their stars to it. */
public class HauntedHouseProp extends ProtoProp {

	protected ItemGraphics mFrameSupply;
	/** The bats living in the house. */
	protected ArrayList<HalloweenBat> mBats = new ArrayList<HalloweenBat>();

	public HauntedHouseProp(ItemGraphics frameSupply, PropSprite sprite) {
		super(sprite, true);
		mFrameSupply = frameSupply;
	}

	/** A bat brings a star of the given value into the house. */
	public void deliverStar(int value) {
		throw new UnsupportedOperationException("gap");
	}

	public ArrayList<HalloweenBat> getBats() {
		return mBats;
	}

	/** A random x offset at the house front where a bat can fly in. */
	public float getRandomOffsetX() {
		throw new UnsupportedOperationException("gap");
	}

	public PropSprite getSprite() {
		return mSprite;
	}

	/** Removes all bats of the house. */
	public void killBats() {
		throw new UnsupportedOperationException("gap");
	}

	/** A bat moves into the house. */
	public void registerBat(HalloweenBat bat) {
		throw new UnsupportedOperationException("gap");
	}

	/** A bat leaves the house. */
	public void unregisterBat(HalloweenBat bat) {
		throw new UnsupportedOperationException("gap");
	}
}
