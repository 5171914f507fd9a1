/*
 * Tests particle systems loaded from plist files through CCParticleSystem.particleWithFile: the
 * emitter settings read from the file, particles emitted and expired by manual update calls, the
 * effect of resetSystem, and how the position type changes the point handed to
 * updateQuadWithParticle. Every test first runs GLStage.setUp, because loading a particle file
 * also puts its texture into the shared texture cache, which needs a GL context.
 */
package com.hg.android.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.support.GLStage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCParticleSystemTest {

	@Before
	public void setUp() {
		// Runs before each test, so each particle file is loaded with a director that already has
		// a view and a GL context.
		GLStage.setUp();
	}

	@Test
	public void rainPlistConfiguresTheEmitter() {
		CCParticleSystemQuad rain = CCParticleSystem.particleWithFile(CCParticleSystemQuad.class, "particles_rain.plist");

		assertEquals(65, rain.totalParticles);
		assertEquals(0.8f, rain.life(), 0.0001f);
		// the pool is kept full: every particle is replaced when it dies
		assertEquals(65 / 0.8f, rain.emissionRate, 0.001f);
		// A negative gravity y pulls the drops downward, since cocos2d's y axis points up.
		assertEquals(-400, rain.gravity.y, 0.001f);
		assertEquals(55, rain.posVar.x, 0.001f);
		// assertSame can pass only because the cache returns the same CCTexture2D for a key it
		// already holds, so the emitter's texture must have come from the shared cache under this
		// name.
		assertSame(CCTextureCache.sharedTextureCache().addImage("particle_rain.png"), rain.texture());
		// premultiplied texture: the file's blend function stays
		assertEquals(GLES10.GL_ONE, rain.blendFunc()[0]);
		assertEquals(GLES10.GL_ONE_MINUS_SRC_ALPHA, rain.blendFunc()[1]);
		assertTrue(rain.active());
	}

	@Test
	public void particlesAreEmittedOverTimeAndRunOutAfterStop() {
		// as a cloud drives its rain: grouped, updated by hand
		CCParticleSystemQuad snow = CCParticleSystem.particleWithFile(CCParticleSystemQuad.class, "particles_snow.plist");
		// Grouped particles move with the emitter, which is how a moving cloud carries its snow.
		snow.setPositionType(CCParticleSystem.tCCPositionType.kCCPositionTypeGrouped);
		snow.setTotalParticles(20);
		// Keeps the pool full, as in the rain file: with the 8 per second counted below, the life
		// is 20 / 8 = 2.5 s.
		snow.setEmissionRate(20f / snow.life());
		// Restarts emission so the new total and rate are used from the first update.
		snow.resetSystem();

		snow.update(0.5f);
		// 8 per second: three or four in the first half second, each written to a quad slot
		assertEquals(3.5, snow.particleCount(), 0.5);
		// particleIdx counts the quad slots written, so after an update it must equal the number
		// of live particles.
		assertEquals(snow.particleCount(), snow.particleIdx);

		// Forty steps of 0.25 s are 10 s, several lifetimes, so the count settles; the lower bound
		// of 10 leaves room for particles that die between emissions.
		for (int i = 0; i < 40; i++) {
			snow.update(0.25f);
		}
		// never more than the total
		assertTrue(snow.particleCount() <= 20 && snow.particleCount() > 10);

		// Stops new emission only: the live particles go on until their lives run out.
		snow.stopSystem();
		assertFalse(snow.active());
		// the longest life is 3 seconds
		for (int i = 0; i < 13; i++) {
			snow.update(0.25f);
		}
		// Thirteen steps of 0.25 s are 3.25 s, just past the longest life of 3 s, so none can be
		// left.
		assertEquals(0, snow.particleCount());
	}

	@Test
	public void resetKillsTheLiveParticlesOnTheNextStep() {
		CCParticleSystemQuad rain = CCParticleSystem.particleWithFile(CCParticleSystemQuad.class, "particles_rain.plist");
		// Five steps of 0.1 s at 65 / 0.8 ≈ 81 particles per second emit about 40, well over the
		// 20 asserted.
		for (int i = 0; i < 5; i++) {
			rain.update(0.1f);
		}
		assertTrue(rain.particleCount() > 20);

		rain.resetSystem();
		// A zero-length step is enough to clear them, so the particles are removed by the reset
		// and not because they aged.
		rain.update(0);
		assertEquals(0, rain.particleCount());
	}

	/** Keeps where the last particle was drawn. */
	public static class Recorder extends CCParticleSystemQuad {
		/**
		 * Overwritten for every quad, so with a single particle it holds that particle's last
		 * drawn position.
		 */
		final CGGeometry.CGPoint drawnAt = new CGGeometry.CGPoint();

		@Override
		public void updateQuadWithParticle(tCCParticle particle, CGGeometry.CGPoint newPos) {
			// The superclass still writes the quad, so the drawing itself is unchanged.
			super.updateQuadWithParticle(particle, newPos);
			drawnAt.set(newPos);
		}
	}

	@Test
	public void freeParticlesStayBehindWhileGroupedOnesMoveWithTheEmitter() {
		for (CCParticleSystem.tCCPositionType type : new CCParticleSystem.tCCPositionType[] {
				CCParticleSystem.tCCPositionType.kCCPositionTypeFree, CCParticleSystem.tCCPositionType.kCCPositionTypeGrouped }) {
			// particleWithFile builds the class it is given, so the file's settings end up in a
			// Recorder.
			Recorder rain = CCParticleSystem.particleWithFile(Recorder.class, "particles_rain.plist");
			rain.setPositionType(type);
			// A single particle makes particles[0] the only one drawn, so drawnAt belongs to it.
			rain.setTotalParticles(1);
			rain.update(0.1f);

			rain.setPosition(100, 0);
			// The tiny step redraws after the move while the particle itself barely moves.
			rain.update(0.001f);

			CCParticleSystem.tCCParticle p = rain.particles[0];
			// A free particle stays where it was emitted, so after the emitter moves 100 to the
			// right it is drawn at p.pos.x - 100 relative to the emitter; a grouped particle is
			// drawn at p.pos.x and so moves with the emitter.
			float expected = type == CCParticleSystem.tCCPositionType.kCCPositionTypeFree ? p.pos.x - 100 : p.pos.x;
			// The position type is the message, so a failure shows which of the two cases broke.
			assertEquals(type.toString(), expected, rain.drawnAt.x, 0.001f);
		}
	}
}
