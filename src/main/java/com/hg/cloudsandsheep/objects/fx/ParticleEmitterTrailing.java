package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.cocos2d.CCParticleSystemQuad;

/** Particle emitter (rain, snow) that trails behind a moving cloud. */
public class ParticleEmitterTrailing extends CCParticleSystemQuad {

	/** Horizontal distance moved since the last change. */
	protected float mNextChangeX;

	/** Sets the distance the emitter has moved since it last emitted. */
	public void setNextChangeX(float x) {
		throw new UnsupportedOperationException("gap");
	}
}
