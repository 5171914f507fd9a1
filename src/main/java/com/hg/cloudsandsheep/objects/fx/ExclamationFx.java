/*
 * Sets up a SimpleFx as a looping mark thrown upward. The constructor sets looping, life time and
 * fade time. spawnAtWorld lets the base class place the mark, then sets a downward pull, an upward
 * start speed and a sideways speed taken from the scene's wind.
 */
package com.hg.cloudsandsheep.objects.fx;

import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Exclamation mark popping up over an object (a solved sign): it shoots up, gravity pulls it back
 * while the wind carries it along, and it fades out.
 */
public class ExclamationFx extends SimpleFx {

	/** The given gravity times this is the pull on the mark, per second squared. */
	private static final float GRAVITY_SCALE = 20f;
	/** Seconds the mark pops up before it turns; the start speed follows from the gravity. */
	private static final float RISE_TIME = 1f;
	private static final float LIFE_TIME = 1.5f;
	private static final float FADE_TIME = 0.5f;

	protected float mGravity;
	protected float mWindFactor;

	/**
	 * @param style the frame set of the mark
	 * @param gravity how hard the mark is pulled back
	 * @param windFactor how much of the wind speed carries it along
	 */
	public ExclamationFx(PastureScene scene, int style, float gravity, float windFactor) {
		super(scene, style);
		mGravity = gravity;
		mWindFactor = windFactor;
		mLoop = true;
		mLifeTime = LIFE_TIME;
		mFadeTime = FADE_TIME;
	}

	@Override
	public void spawnAtWorld(float x, float y, float z, boolean reverseX, boolean inFront, float scale) {
		super.spawnAtWorld(x, y, z, reverseX, inFront, scale);
		// Worked example: gravity 2 gives an acceleration of -40 and a start speed of 40, so the
		// upward speed reaches 0 after RISE_TIME, one second.
		mAccelZ = -mGravity * GRAVITY_SCALE;
		mSpeedZ = -mAccelZ * RISE_TIME;
		// The wind is read once, at spawn; later wind changes do not alter this mark's drift.
		mSpeedX = mScene.getWindSpeed() * mWindFactor;
	}
}
