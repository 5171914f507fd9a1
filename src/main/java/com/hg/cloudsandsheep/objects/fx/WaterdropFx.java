/*
 * A looping drop falls under a constant downward pull and is removed when it reaches the ground or
 * after two seconds, whichever comes first.
 */
package com.hg.cloudsandsheep.objects.fx;

import com.hg.cloudsandsheep.scenes.PastureScene;

/** Water drop falling from a drenched sheep (or a watering can) to the ground. */
public class WaterdropFx extends SimpleFx {

	private static final int FRAME_SET = 11;
	/** Pull of gravity on the drop, per second squared. */
	private static final float GRAVITY = -300f;
	/** Longest fall; a drop from a great height is gone before it lands. */
	private static final float MAX_LIFE_TIME = 2f;

	public WaterdropFx(PastureScene scene) {
		super(scene, FRAME_SET);
		mLoop = true;
		mAccelZ = GRAVITY;
		mLifeTime = MAX_LIFE_TIME;
	}

	/** The drop is gone when it reaches the ground. */
	@Override
	public void update(float dt) {
		super.update(dt);
		// The parent check skips a second removal when the base update has already removed the
		// node because its lifetime ran out.
		if (mHeight <= 0 && parent_ != null) {
			removeFromParentAndCleanup(true);
		}
	}
}
