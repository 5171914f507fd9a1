package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

/** Poison bubble rising from a poisoned sheep. */
public class PoisonFx extends CCSprite {

	protected PastureScene mScene;
	/** Height the bubble rises to. */
	protected float mHeight;

	public PoisonFx(PastureScene scene, float height) {
		super();
		mScene = scene;
		mHeight = height;
	}

	/** Starts the effect at a world position and height. */
	public void spawnAtWorld(float x, float y, float z, boolean reverseX, boolean tapToCollect, float scale) {
		throw new UnsupportedOperationException("gap");
	}
}
