/*
 * Checks that the rain emitter of a moving cloud shifts its live particles by the distance set
 * with setNextChangeX, once per change. One particle's x is recorded after half a second of
 * emission and compared after zero-time updates, so the shift is the only thing that can move it.
 */
package com.hg.cloudsandsheep.objects.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCParticleSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The rain under a moving cloud stays behind where it fell. */
@RunWith(RobolectricTestRunner.class)
public class ParticleEmitterTrailingTest {

	@Test
	public void theFallingRainShiftsByTheDistanceTheCloudMoved() {
		// Only the set-up done by FxScene.create is needed; the returned scene is not used.
		FxScene.create();
		ParticleEmitterTrailing rain = CCParticleSystem.particleWithFile(ParticleEmitterTrailing.class, "particles_rain.plist");
		rain.setPositionType(CCParticleSystem.tCCPositionType.kCCPositionTypeGrouped);
		rain.resetSystem();
		rain.update(0.5f);
		int count = rain.particleCount();
		assertTrue(count > 0);
		// The particle array is read by reflection, and it holds the same objects the system
		// moves, so pos changes show through it.
		CCParticleSystem.tCCParticle[] particles = ReflectionHelpers.getField(rain, "particles");
		float x = particles[0].pos.x;

		// the cloud moved 10 to the left: its rain shifts 10 to the right within it
		rain.setNextChangeX(10f);
		// update(0f) advances no time, so the only motion is the 10 shift.
		rain.update(0f);
		assertEquals(x + 10f, particles[0].pos.x, 0.001f);
		// The shift is applied once: after the change is reset to 0, another update leaves the
		// particle in place, and no particle is born or dies at zero time.
		rain.setNextChangeX(0f);
		rain.update(0f);
		assertEquals(x + 10f, particles[0].pos.x, 0.001f);
		assertEquals(count, rain.particleCount());
	}
}
