package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

/** Exclamation mark popping up over an object, pulled by gravity and wind. */
public class ExclamationFx extends CCSprite {

	protected PastureScene mScene;
	protected int mStyle;
	protected float mGravity;
	protected float mWindFactor;

	public ExclamationFx(PastureScene scene, int style, float gravity, float windFactor) {
		super();
		mScene = scene;
		mStyle = style;
		mGravity = gravity;
		mWindFactor = windFactor;
	}

	/** Starts the effect at a world position and height. */
	public void spawnAtWorld(float x, float y, float z, boolean reverseX, boolean tapToCollect, float scale) {
		throw new UnsupportedOperationException("gap");
	}
}
