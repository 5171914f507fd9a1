/*
 * Simulates a fixed pool of particles every frame and hands each live one to a drawing subclass.
 * initWithTotalParticles allocates the pool and schedules update; initWithDictionary then reads
 * the plist keys over those defaults. Each update emits new particles at emissionRate, integrates
 * velocity, color, size and rotation, and calls updateQuadWithParticle for slot particleIdx, then
 * calls postStep. Live particles always occupy slots 0 to particleCount-1, and the position type
 * decides whether the emitter's movement since birth is subtracted from the drawn position.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.CCFileUtils;

/**
 * Particle emitter configured from a particle plist; CCParticleSystemQuad/Point draw the particles.
 * The emitters are of the gravity kind: each particle leaves the source with a speed in a
 * direction and is pulled by the gravity and its radial and tangential accelerations. Particle
 * values are kept in pixels, like the vertices the subclasses write.
 */
public class CCParticleSystem extends CCNode implements CCProtocols.CCTextureProtocol {

	/** One live particle. */
	public static class tCCParticle {
		/**
		 * Offset from the emitter's origin, in pixels; initParticle starts it within posVar.
		 */
		public CGGeometry.CGPoint pos = new CGGeometry.CGPoint();
		/** Where the emitter was when the particle was born (Free and Relative types). */
		public CGGeometry.CGPoint startPos = new CGGeometry.CGPoint();

		/**
		 * Each channel runs from 0 to 1 at birth; deltaColor is the change per second.
		 */
		public CCTypes.ccColor4F color = new CCTypes.ccColor4F();
		public CCTypes.ccColor4F deltaColor = new CCTypes.ccColor4F();

		/**
		 * Size is in pixels, and deltaSize is the change per second.
		 */
		public float size;
		public float deltaSize;

		public float rotation;
		public float deltaRotation;

		/** Seconds left; the particle dies at 0. */
		public float timeToLive;

		/** Speed vector, in pixels per second. */
		public CGGeometry.CGPoint dir = new CGGeometry.CGPoint();
		/**
		 * Both accelerations are in pixels per second squared, fixed at birth.
		 */
		public float radialAccel;
		public float tangentialAccel;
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

	/**
	 * Retained by setTexture and released in dealloc or when it is replaced.
	 */
	protected CCTexture2D texture_;
	/** {source factor, destination factor} of the GL blend function. */
	protected int[] blendFunc_ = new int[2];
	/** Number of live particles. */
	protected int particleCount;
	/** Index of the next particle slot written by updateQuadWithParticle. */
	protected int particleIdx;
	/** Maximum number of particles. */
	protected int totalParticles;

	/** The particle slots; the first particleCount are alive. */
	protected tCCParticle[] particles;

	/** Whether the emitter is emitting. */
	protected boolean active;
	/** Seconds the emitter emits, -1 for ever. */
	protected float duration;
	/** Seconds the emitter has emitted. */
	protected float elapsed;
	/** Particles emitted per second. */
	protected float emissionRate;
	/** Seconds gathered towards the next emission. */
	protected float emitCounter;

	/**
	 * Free unless changed, as set by initWithTotalParticles.
	 */
	protected tCCPositionType positionType_;

	/** Variance of the emission position around the node's origin. */
	protected CGGeometry.CGPoint posVar = new CGGeometry.CGPoint();

	/** Emission direction in degrees, and its variance. */
	protected float angle;
	protected float angleVar;

	/**
	 * Mean lifespan and its variance, in seconds.
	 */
	protected float life;
	protected float lifeVar;

	/**
	 * Sizes in points; initParticle converts them to pixels.
	 */
	protected float startSize;
	protected float startSizeVar;
	protected float endSize;
	protected float endSizeVar;

	protected CCTypes.ccColor4F startColor = new CCTypes.ccColor4F();
	protected CCTypes.ccColor4F startColorVar = new CCTypes.ccColor4F();
	protected CCTypes.ccColor4F endColor = new CCTypes.ccColor4F();
	protected CCTypes.ccColor4F endColorVar = new CCTypes.ccColor4F();

	protected float startSpin;
	protected float startSpinVar;
	protected float endSpin;
	protected float endSpinVar;

	/** Gravity, in points per second squared. */
	protected CGGeometry.CGPoint gravity = new CGGeometry.CGPoint();
	/**
	 * Speed and the accelerations are in points; initParticle scales them per particle.
	 */
	protected float speed;
	protected float speedVar;
	protected float radialAccel;
	protected float radialAccelVar;
	protected float tangentialAccel;
	protected float tangentialAccelVar;

	/** Creates an emitter of the class configured from the plist asset. */
	public static <T extends CCParticleSystem> T particleWithFile(Class<T> clazz, String plistFile) {
		T system = NSObject.alloc(clazz);
		// The emitter is not ready until initWithFile has read the plist.
		system.initWithFile(plistFile);
		return system;
	}

	/** Reads the plist asset and initialises the emitter from it. */
	protected void initWithFile(String plistFile) {
		String path = CCFileUtils.fullPathFromRelativePath(plistFile);
		NSDictionary dict = NSDictionary.dictionaryWithAsset(ResHandler.getContext(), path);
		// A missing or unreadable plist fails loudly instead of leaving an empty emitter.
		if (dict == null) {
			throw new IllegalArgumentException("Particles: file not found: " + plistFile);
		}
		initWithDictionary(dict);
	}

	/**
	 * Initialises the emitter from the keys of a particle plist. The numbers may be written as
	 * integer or real, so all of them are read as floats. The texture is the image named by
	 * textureFileName, loaded through the texture cache.
	 */
	protected void initWithDictionary(NSDictionary dict) {
		// a virtual call: the subclasses allocate their vertices here
		initWithTotalParticles((int) dict.getFloatValue("maxParticles"));

		// All of these read after initWithTotalParticles, so the file's values overwrite the
		// defaults it set.
		angle = dict.getFloatValue("angle");
		angleVar = dict.getFloatValue("angleVariance");

		duration = dict.getFloatValue("duration");

		// Read after the defaults set in initWithTotalParticles, so the file's blend pair wins.
		blendFunc_[0] = (int) dict.getFloatValue("blendFuncSource");
		blendFunc_[1] = (int) dict.getFloatValue("blendFuncDestination");

		readColor(dict, "startColor", startColor);
		readColor(dict, "startColorVariance", startColorVar);
		readColor(dict, "finishColor", endColor);
		readColor(dict, "finishColorVariance", endColorVar);

		startSize = dict.getFloatValue("startParticleSize");
		startSizeVar = dict.getFloatValue("startParticleSizeVariance");
		endSize = dict.getFloatValue("finishParticleSize");
		endSizeVar = dict.getFloatValue("finishParticleSizeVariance");

		startSpin = dict.getFloatValue("rotationStart");
		startSpinVar = dict.getFloatValue("rotationStartVariance");
		endSpin = dict.getFloatValue("rotationEnd");
		endSpinVar = dict.getFloatValue("rotationEndVariance");

		// the source position of the file places the node
		setPosition(dict.getFloatValue("sourcePositionx"), dict.getFloatValue("sourcePositiony"));
		// Variance in points around the node's origin; initParticle scales it to pixels.
		posVar.x = dict.getFloatValue("sourcePositionVariancex");
		posVar.y = dict.getFloatValue("sourcePositionVariancey");

		gravity.x = dict.getFloatValue("gravityx");
		gravity.y = dict.getFloatValue("gravityy");
		speed = dict.getFloatValue("speed");
		speedVar = dict.getFloatValue("speedVariance");
		radialAccel = dict.getFloatValue("radialAcceleration");
		radialAccelVar = dict.getFloatValue("radialAccelVariance");
		tangentialAccel = dict.getFloatValue("tangentialAcceleration");
		tangentialAccelVar = dict.getFloatValue("tangentialAccelVariance");

		// The emission rate below is maxParticles / lifespan: 100 particles living 2 s are emitted
		// at 50 per second.
		life = dict.getFloatValue("particleLifespan");
		lifeVar = dict.getFloatValue("particleLifespanVariance");

		// enough particles are born to keep the pool full
		emissionRate = totalParticles / life;

		// Set after the blend function is read, so setTexture switches to source alpha only when
		// the file itself gave the default pair.
		CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage(dict.getStringValue("textureFileName"));
		if (tex == null) {
			throw new IllegalArgumentException("Particles: couldn't load the texture " + dict.getStringValue("textureFileName"));
		}
		setTexture(tex);
	}

	/**
	 * Reads the keys prefix + "Red", "Green", "Blue" and "Alpha".
	 */
	private static void readColor(NSDictionary dict, String prefix, CCTypes.ccColor4F color) {
		color.r = dict.getFloatValue(prefix + "Red");
		color.g = dict.getFloatValue(prefix + "Green");
		color.b = dict.getFloatValue(prefix + "Blue");
		color.a = dict.getFloatValue(prefix + "Alpha");
	}

	/** Allocates room for the number of particles; subclasses add their vertex data. */
	public void initWithTotalParticles(int numberOfParticles) {
		super.init();

		totalParticles = numberOfParticles;
		// The pool is allocated once; particles are recycled by slot and never created during
		// update.
		particles = new tCCParticle[totalParticles];
		for (int i = 0; i < totalParticles; i++) {
			particles[i] = new tCCParticle();
		}

		// default, active
		active = true;

		// default blend function: premultiplied alpha
		blendFunc_[0] = CCMacros.CC_BLEND_SRC;
		blendFunc_[1] = CCMacros.CC_BLEND_DST;

		positionType_ = tCCPositionType.kCCPositionTypeFree;

		// updated after the actions of the frame
		scheduleUpdate();
	}

	@Override
	public void dealloc() {
		if (texture_ != null) {
			texture_.release();
		}
		super.dealloc();
	}

	/** Writes the particle's vertices at slot particleIdx; done by the subclasses. */
	public void updateQuadWithParticle(tCCParticle particle, CGGeometry.CGPoint newPosition) {
		// overridden by the subclasses that draw
	}

	/** Called after every step, once the particles are written; done by the subclasses. */
	public void postStep() {
		// overridden by the subclasses that draw
	}

	/** Fills the free slot particleCount with a new particle; false when all slots are used. */
	protected boolean addParticle() {
		// Slots at particleCount and above are free, so the first free slot is always
		// particleCount.
		if (particleCount == totalParticles) {
			return false;
		}
		initParticle(particles[particleCount]);
		particleCount++;
		return true;
	}

	/** Gives the particle its random start values and the deltas that lead to its end values. */
	protected void initParticle(tCCParticle particle) {
		// The life below is life ± lifeVar: life 2 with lifeVar 0.5 gives 1.5 to 2.5 s.
		final float scale = CCMacros.CC_CONTENT_SCALE_FACTOR();

		// no negative life
		particle.timeToLive = Math.max(0, life + lifeVar * CCMacros.CCRANDOM_MINUS1_1());

		// position, around the node's origin
		particle.pos.x = posVar.x * CCMacros.CCRANDOM_MINUS1_1() * scale;
		particle.pos.y = posVar.y * CCMacros.CCRANDOM_MINUS1_1() * scale;

		// color
		final float sr = clamp01(startColor.r + startColorVar.r * CCMacros.CCRANDOM_MINUS1_1());
		// Values are clamped to 0..1 after the variance: start 0.9 with variance 0.2 gives 0.7 to
		// 1.1, kept at most 1.
		final float sg = clamp01(startColor.g + startColorVar.g * CCMacros.CCRANDOM_MINUS1_1());
		final float sb = clamp01(startColor.b + startColorVar.b * CCMacros.CCRANDOM_MINUS1_1());
		final float sa = clamp01(startColor.a + startColorVar.a * CCMacros.CCRANDOM_MINUS1_1());
		final float er = clamp01(endColor.r + endColorVar.r * CCMacros.CCRANDOM_MINUS1_1());
		final float eg = clamp01(endColor.g + endColorVar.g * CCMacros.CCRANDOM_MINUS1_1());
		final float eb = clamp01(endColor.b + endColorVar.b * CCMacros.CCRANDOM_MINUS1_1());
		final float ea = clamp01(endColor.a + endColorVar.a * CCMacros.CCRANDOM_MINUS1_1());
		particle.color.r = sr;
		particle.color.g = sg;
		particle.color.b = sb;
		particle.color.a = sa;
		// Spreads the change over the particle's life: start alpha 1, end 0, over 2 s gives -0.5
		// per second, reaching the end color as life runs out.
		particle.deltaColor.r = (er - sr) / particle.timeToLive;
		particle.deltaColor.g = (eg - sg) / particle.timeToLive;
		particle.deltaColor.b = (eb - sb) / particle.timeToLive;
		particle.deltaColor.a = (ea - sa) / particle.timeToLive;

		// size, never negative
		final float startS = Math.max(0, startSize + startSizeVar * CCMacros.CCRANDOM_MINUS1_1()) * scale;
		// Sizes are clamped at 0 before scaling to pixels, and deltaSize spreads the change over
		// the life like the colors.
		final float endS = Math.max(0, endSize + endSizeVar * CCMacros.CCRANDOM_MINUS1_1()) * scale;
		particle.size = startS;
		particle.deltaSize = (endS - startS) / particle.timeToLive;

		// rotation
		final float startA = startSpin + startSpinVar * CCMacros.CCRANDOM_MINUS1_1();
		// Rotation stays in degrees and is not scaled.
		final float endA = endSpin + endSpinVar * CCMacros.CCRANDOM_MINUS1_1();
		particle.rotation = startA;
		particle.deltaRotation = (endA - startA) / particle.timeToLive;

		// where the emitter is now, for the types that leave the particles behind
		if (positionType_ == tCCPositionType.kCCPositionTypeFree) {
			// Free records the emitter's world position in pixels. Relative records the node's
			// position in its parent. Grouped leaves startPos unused.
			CGGeometry.CGPoint p = convertToWorldSpace(CGGeometry.CGPointZero);
			particle.startPos.set(p.x * scale, p.y * scale);
		} else if (positionType_ == tCCPositionType.kCCPositionTypeRelative) {
			particle.startPos.set(position.x * scale, position.y * scale);
		}

		// direction and speed
		final float a = CCMacros.CC_DEGREES_TO_RADIANS(angle + angleVar * CCMacros.CCRANDOM_MINUS1_1());
		// Angle 90 with speed 100 at factor 1 gives a velocity of about (0, 100).
		final float s = (speed + speedVar * CCMacros.CCRANDOM_MINUS1_1()) * scale;
		particle.dir.set((float) Math.cos(a) * s, (float) Math.sin(a) * s);

		particle.radialAccel = (radialAccel + radialAccelVar * CCMacros.CCRANDOM_MINUS1_1()) * scale;
		particle.tangentialAccel = (tangentialAccel + tangentialAccelVar * CCMacros.CCRANDOM_MINUS1_1()) * scale;
	}

	private static float clamp01(float v) {
		return Math.min(1, Math.max(0, v));
	}

	/**
	 * The same point object is passed for every particle, so its value is valid only during that
	 * updateQuadWithParticle call.
	 */
	private final CGGeometry.CGPoint __newPos = new CGGeometry.CGPoint();

	/**
	 * Emits the particles due since the last step, moves and ages the live ones, and writes them to
	 * the slots 0..particleCount-1. A dead particle takes the place of the last live one.
	 */
	@Override
	public void update(float dt) {
		if (active && emissionRate != 0) {
			// rate is seconds per particle. At 50 per second it is 0.02; a 0.05 s step emits 2
			// particles (0.05, then 0.03) and carries 0.01 over.
			final float rate = 1.0f / emissionRate;
			emitCounter += dt;
			while (particleCount < totalParticles && emitCounter > rate) {
				addParticle();
				emitCounter -= rate;
			}

			elapsed += dt;
			// A duration of -1 never stops; otherwise stopSystem runs once elapsed passes it.
			if (duration != -1 && duration < elapsed) {
				stopSystem();
			}
		}

		// Subclasses write slots from 0 again each step.
		particleIdx = 0;

		final float scale = CCMacros.CC_CONTENT_SCALE_FACTOR();
		float currentX = 0;
		float currentY = 0;
		// The emitter's current position is computed once per step, in the same space as each
		// particle's startPos.
		if (positionType_ == tCCPositionType.kCCPositionTypeFree) {
			CGGeometry.CGPoint p = convertToWorldSpace(CGGeometry.CGPointZero);
			currentX = p.x * scale;
			currentY = p.y * scale;
		} else if (positionType_ == tCCPositionType.kCCPositionTypeRelative) {
			currentX = position.x * scale;
			currentY = position.y * scale;
		}

		final float gravityX = gravity.x * scale;
		final float gravityY = gravity.y * scale;

		while (particleIdx < particleCount) {
			tCCParticle p = particles[particleIdx];

			// life
			p.timeToLive -= dt;

			if (p.timeToLive > 0) {
				// radial acceleration points away from the source, tangential at right angles to it
				float radialX = 0;
				float radialY = 0;
				// A particle at the origin gets no radial or tangential push, which avoids
				// dividing by a zero length.
				if (p.pos.x != 0 || p.pos.y != 0) {
					final float len = (float) Math.sqrt(p.pos.x * p.pos.x + p.pos.y * p.pos.y);
					radialX = p.pos.x / len;
					radialY = p.pos.y / len;
				}
				// Tangential is the radial direction turned 90° counterclockwise: radial (1, 0)
				// gives (0, tangentialAccel).
				final float tangentialX = -radialY * p.tangentialAccel;
				final float tangentialY = radialX * p.tangentialAccel;
				radialX *= p.radialAccel;
				radialY *= p.radialAccel;

				// (gravity + radial + tangential) * dt
				p.dir.x += (radialX + tangentialX + gravityX) * dt;
				// Velocity is updated before position, so the position step uses this frame's new
				// velocity.
				p.dir.y += (radialY + tangentialY + gravityY) * dt;
				p.pos.x += p.dir.x * dt;
				p.pos.y += p.dir.y * dt;

				// color
				p.color.r += p.deltaColor.r * dt;
				p.color.g += p.deltaColor.g * dt;
				p.color.b += p.deltaColor.b * dt;
				p.color.a += p.deltaColor.a * dt;

				// size
				p.size = Math.max(0, p.size + p.deltaSize * dt);

				// angle
				p.rotation += p.deltaRotation * dt;

				// Free and Relative particles stay where they were born while the emitter moves on
				if (positionType_ == tCCPositionType.kCCPositionTypeGrouped) {
					__newPos.set(p.pos);
				} else {
					// Subtracts how far the emitter has moved since birth. Born at x 100 with the
					// emitter now at 150 and pos.x 10, the particle is drawn at -40 in node space,
					// which is world x 110.
					__newPos.set(p.pos.x - (currentX - p.startPos.x), p.pos.y - (currentY - p.startPos.y));
				}

				updateQuadWithParticle(p, __newPos);

				// Only a live particle advances the index.
				particleIdx++;
			} else {
				// the last live particle moves into the dead one's slot
				if (particleIdx != particleCount - 1) {
					particles[particleIdx] = particles[particleCount - 1];
					// The index is not advanced, so the particle moved in is processed in this
					// same step.
					particles[particleCount - 1] = p;
				}
				particleCount--;
			}
		}

		// Called once after all live particles are written, even when none are alive.
		postStep();
	}

	/** Kills all particles and starts emitting again. */
	public void resetSystem() {
		active = true;
		elapsed = 0;
		// they die on the next step
		for (particleIdx = 0; particleIdx < particleCount; ++particleIdx) {
			// A life of 0 drops to or below 0 on the next update, so all particles die there;
			// emitCounter is kept.
			particles[particleIdx].timeToLive = 0;
		}
	}

	/** Stops emitting; live particles run out. */
	public void stopSystem() {
		active = false;
		// Setting elapsed to duration keeps the duration test consistent while the emitter is
		// inactive.
		elapsed = duration;
		emitCounter = 0;
	}

	/** Whether the emitter is emitting. */
	public boolean active() {
		return active;
	}

	public int particleCount() {
		return particleCount;
	}

	/** Sets how many of the allocated particles may live at once. */
	public void setTotalParticles(int totalParticles) {
		// The pool array is not resized, so the value must stay at or below the count given to
		// initWithTotalParticles; addParticle indexes particles[particleCount] up to it.
		this.totalParticles = totalParticles;
	}

	/**
	 * A rate of 0 stops update from emitting at all.
	 */
	public void setEmissionRate(float emissionRate) {
		this.emissionRate = emissionRate;
	}

	/** Mean life of a particle, in seconds. */
	public float life() {
		return life;
	}

	public void setPositionType(tCCPositionType positionType) {
		positionType_ = positionType;
	}

	/** Sets the variance of the emission position. */
	public void setPosVar(CGGeometry.CGPoint posVar) {
		this.posVar.set(posVar);
	}

	public void setStartSize(float startSize) {
		this.startSize = startSize;
	}

	public void setEndSize(float endSize) {
		this.endSize = endSize;
	}

	public void setStartSpin(float startSpin) {
		this.startSpin = startSpin;
	}

	public void setEndSpin(float endSpin) {
		this.endSpin = endSpin;
	}

	public void setStartSpinVar(float startSpinVar) {
		this.startSpinVar = startSpinVar;
	}

	public void setEndSpinVar(float endSpinVar) {
		this.endSpinVar = endSpinVar;
	}

	@Override
	public CCTexture2D texture() {
		return texture_;
	}

	/**
	 * Keeps the texture. A texture without premultiplied alpha switches the default blend
	 * function to source alpha; a blend function set by the file or the caller stays.
	 */
	@Override
	public void setTexture(CCTexture2D texture) {
		if (texture_ != null) {
			texture_.release();
		}
		texture_ = (CCTexture2D) texture.retain();

		// Only the default pair is replaced; any other pair from the file or a caller is kept.
		if (!texture.hasPremultipliedAlpha() && blendFunc_[0] == CCMacros.CC_BLEND_SRC
				&& blendFunc_[1] == CCMacros.CC_BLEND_DST) {
			blendFunc_[0] = GLES10.GL_SRC_ALPHA;
			blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;
		}
	}

	@Override
	public int[] blendFunc() {
		// Returns the live array, so changes to it change this emitter's blending.
		return blendFunc_;
	}

	@Override
	public void setBlendFunc(int[] blendFunc) {
		// Keeps the caller's array itself, not its values.
		blendFunc_ = blendFunc;
	}
}
