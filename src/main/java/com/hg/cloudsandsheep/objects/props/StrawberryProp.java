/*
 * An edible prop whose food supply and eaten frames come from the caller. It reports type 8 and
 * overrides dieAndShrink with an empty body, so that removal step does nothing for it.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;

/** Strawberry plant: food for sheep, whose berries grow back. */
public class StrawberryProp extends EdibleProp {

	public StrawberryProp(PropSprite sprite, float foodSupply, CCSpriteFrame[] eatenFrames) {
		super(sprite, foodSupply, eatenFrames);
	}

	/** The plant is not eaten up: it stays, without berries, until rain grows new ones. */
	@Override
	public void dieAndShrink() {
	}

	@Override
	public int getType() {
		return 8;
	}
}
