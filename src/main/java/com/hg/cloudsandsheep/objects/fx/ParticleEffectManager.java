/*
 * Holds only the scene reference given at construction; it has no other state or behaviour.
 */
package com.hg.cloudsandsheep.objects.fx;

import com.hg.cloudsandsheep.scenes.PastureScene;

/** Creates and owns the particle effects of a pasture scene. */
public class ParticleEffectManager {

	protected PastureScene mScene;

	public ParticleEffectManager(PastureScene scene) {
		mScene = scene;
	}
}
