package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.objects.ItemGraphics;

/** Balloons tied to a sheep that let it float until they pop or their time runs out (shop id 3). */
public class ItemBalloon extends CCNode {

	protected Sheep mSheep;
	protected ItemGraphics mFrameSupply;
	/** Time the balloons have left. */
	protected float mTimer;

	/** Creates the balloons for a sheep. */
	public static CCNode initWithSheep(Sheep sheep, ItemGraphics frameSupply) {
		throw new UnsupportedOperationException("gap");
	}

	/** Balloons left. */
	public float getBalloonCount() {
		throw new UnsupportedOperationException("gap");
	}

	public float getTimer() {
		return mTimer;
	}

	/** One balloon pops. */
	public void popBalloon() {
		throw new UnsupportedOperationException("gap");
	}

	public void setTimer(float time) {
		mTimer = time;
	}
}
