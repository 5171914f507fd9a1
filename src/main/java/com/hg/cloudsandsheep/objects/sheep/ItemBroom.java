package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.objects.ItemGraphics;

/** Witch broom a sheep rides for a while (shop id 37). */
public class ItemBroom extends CCNode {

	protected Sheep mSheep;
	protected ItemGraphics mFrameSupply;
	/** Time the broom has left. */
	protected float mTimer;

	/** Creates the broom for a sheep. */
	public static ItemBroom initWithSheep(Sheep sheep, ItemGraphics frameSupply) {
		throw new UnsupportedOperationException("gap");
	}

	/** Whether the broom still flies. */
	public boolean hasExistenceLeft() {
		throw new UnsupportedOperationException("gap");
	}

	public void setTimer(float time) {
		mTimer = time;
	}
}
