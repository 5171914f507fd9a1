/*
 * Sets up a looping poison bubble that fades over its last 0.4 seconds. Once it is spawned, it
 * gets the upward speed that carries it from the spawn height to mTopHeight over its lifetime.
 */
package com.hg.cloudsandsheep.objects.fx;

import com.hg.cloudsandsheep.scenes.PastureScene;

/** Poison bubble rising from a poisoned sheep (or a sprayed mushroom) and fading away. */
public class PoisonFx extends SimpleFx {

	private static final int FRAME_SET = 8;
	/** Seconds the bubble rises, the last of them fading. */
	private static final float LIFE_TIME = 1.2f;
	private static final float FADE_TIME = 0.4f;

	/** Height the bubble rises to. */
	protected float mTopHeight;

	public PoisonFx(PastureScene scene, float height) {
		super(scene, FRAME_SET);
		mTopHeight = height;
		mLoop = true;
		mLifeTime = LIFE_TIME;
		mFadeTime = FADE_TIME;
	}

	@Override
	public void spawnAtWorld(float x, float y, float z, boolean reverseX, boolean inFront, float scale) {
		super.spawnAtWorld(x, y, z, reverseX, inFront, scale);
		// The speed is set after the base spawn, so the bubble reaches mTopHeight exactly when
		// LIFE_TIME ends: from z 20 to a top of 80 gives 60 / 1.2 = 50 per second.
		mSpeedZ = (mTopHeight - z) / LIFE_TIME;
	}
}
