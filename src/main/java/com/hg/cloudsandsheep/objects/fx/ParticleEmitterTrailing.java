/*
 * Extends the particle system's update so that the owning cloud can shift the particles already
 * alive before each step. The cloud calls setNextChangeX, and the next update applies that shift
 * to every living particle before the base class moves them on.
 */
package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCParticleSystemQuad;

/**
 * Particle emitter (rain, snow) under a cloud. Its particles move with the emitter, as the cloud
 * carries it; when the cloud is dragged or blown along, the particles already falling stay
 * behind where they were, so the rain trails after the cloud. The cloud tells it the distance it
 * moved before each update.
 */
public class ParticleEmitterTrailing extends CCParticleSystemQuad {

	/** Horizontal distance, in the emitter's units, that the falling particles shift at the next update. */
	protected float mNextChangeX;

	/** Sets the horizontal distance that the particles shift at the next update. */
	public void setNextChangeX(float x) {
		mNextChangeX = x;
	}

	/** Shifts the living particles by the distance set, then runs them on. */
	@Override
	public void update(float dt) {
		// mNextChangeX is not reset here, so the same shift repeats every update until the cloud
		// sets a new value.
		if (mNextChangeX != 0) {
			// The distance is multiplied by the content scale factor before it reaches the
			// particle positions: with a factor of 2, a change of 5 shifts each particle by 10.
			final float shift = mNextChangeX * CCMacros.CC_CONTENT_SCALE_FACTOR();
			// Only the first particleCount entries are alive; the rest of the array is left
			// untouched.
			for (int i = 0; i < particleCount; i++) {
				particles[i].pos.x += shift;
			}
		}
		super.update(dt);
	}
}
