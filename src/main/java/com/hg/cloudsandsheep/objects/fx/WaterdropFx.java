package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

/** Water drop falling from a drenched sheep. */
public class WaterdropFx extends CCSprite {

	protected PastureScene mScene;

	public WaterdropFx(PastureScene scene) {
		super();
		mScene = scene;
	}

	/** Starts the effect at a world position and height. */
	public void spawnAtWorld(float x, float y, float z, boolean reverseX, boolean tapToCollect, float scale) {
		throw new UnsupportedOperationException("gap");
	}
}
