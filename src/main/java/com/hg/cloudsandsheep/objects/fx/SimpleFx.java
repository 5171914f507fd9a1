package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

/** One-shot frame effect of a given frame set. */
public class SimpleFx extends CCSprite {

	protected PastureScene mScene;
	/** The effect's frame set in the FxFrameSupply. */
	protected int mFrameSet;

	public SimpleFx(PastureScene scene, int frameSet) {
		super();
		mScene = scene;
		mFrameSet = frameSet;
	}

	/** Starts the effect at a world position and height. */
	public void spawnAtWorld(float x, float y, float z, boolean reverseX, boolean tapToCollect, float scale) {
		throw new UnsupportedOperationException("gap");
	}
}
