package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;

/** Particle emitter configured from a particle plist; CCParticleSystemQuad/Point draw the particles. */
public class CCParticleSystem extends CCNode implements CCProtocols.CCTextureProtocol {

	/** One live particle. */
	public static class tCCParticle {
		public CCTypes.ccColor4F color = new CCTypes.ccColor4F();
		public float size;
		public float rotation;
	}

	/** How particles move when the emitter moves. */
	public enum tCCPositionType {
		/** Particles are attached to the world and don't follow the emitter. */
		kCCPositionTypeFree,
		/** Particles are attached to the world but follow the emitter's parent. */
		kCCPositionTypeRelative,
		/** Particles are attached to the emitter and move with it. */
		kCCPositionTypeGrouped,
	}

	protected CCTexture2D texture_;
	/** {source factor, destination factor} of the GL blend function. */
	protected int[] blendFunc_ = new int[2];
	/** Number of live particles. */
	protected int particleCount;
	/** Index of the next particle slot written by updateQuadWithParticle. */
	protected int particleIdx;
	/** Maximum number of particles. */
	protected int totalParticles;

	/** Creates an emitter of the class configured from the plist asset. */
	public static <T extends CCParticleSystem> T particleWithFile(Class<T> clazz, String plistFile) {
		throw new UnsupportedOperationException("gap");
	}

	/** Allocates room for the number of particles; subclasses add their vertex data. */
	public void initWithTotalParticles(int numberOfParticles) {
		throw new UnsupportedOperationException("gap");
	}

	/** Writes the particle's vertices at slot particleIdx; done by the subclasses. */
	public void updateQuadWithParticle(tCCParticle particle, CGGeometry.CGPoint newPosition) {
		throw new UnsupportedOperationException("gap");
	}

	/** Called after every step, once the particles are written; done by the subclasses. */
	public void postStep() {
		throw new UnsupportedOperationException("gap");
	}

	/** Emits and moves the particles. */
	@Override
	public void update(float dt) {
		throw new UnsupportedOperationException("gap");
	}

	/** Kills all particles and starts emitting again. */
	public void resetSystem() {
		throw new UnsupportedOperationException("gap");
	}

	/** Stops emitting; live particles run out. */
	public void stopSystem() {
		throw new UnsupportedOperationException("gap");
	}

	/** Whether the emitter is emitting. */
	public boolean active() {
		throw new UnsupportedOperationException("gap");
	}

	public int particleCount() {
		return particleCount;
	}

	public void setTotalParticles(int totalParticles) {
		throw new UnsupportedOperationException("gap");
	}

	public void setEmissionRate(float emissionRate) {
		throw new UnsupportedOperationException("gap");
	}

	/** Mean life of a particle, in seconds. */
	public float life() {
		throw new UnsupportedOperationException("gap");
	}

	public void setPositionType(tCCPositionType positionType) {
		throw new UnsupportedOperationException("gap");
	}

	/** Sets the variance of the emission position. */
	public void setPosVar(CGGeometry.CGPoint posVar) {
		throw new UnsupportedOperationException("gap");
	}

	public void setStartSize(float startSize) {
		throw new UnsupportedOperationException("gap");
	}

	public void setEndSize(float endSize) {
		throw new UnsupportedOperationException("gap");
	}

	public void setStartSpin(float startSpin) {
		throw new UnsupportedOperationException("gap");
	}

	public void setEndSpin(float endSpin) {
		throw new UnsupportedOperationException("gap");
	}

	public void setStartSpinVar(float startSpinVar) {
		throw new UnsupportedOperationException("gap");
	}

	public void setEndSpinVar(float endSpinVar) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public CCTexture2D texture() {
		return texture_;
	}

	@Override
	public void setTexture(CCTexture2D texture) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public int[] blendFunc() {
		return blendFunc_;
	}

	@Override
	public void setBlendFunc(int[] blendFunc) {
		blendFunc_ = blendFunc;
	}
}
