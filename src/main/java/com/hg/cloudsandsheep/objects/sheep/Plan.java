/*
 * Base class that holds a plan's mind, target object, intelligence, elapsed time and ended flag.
 * start resets the time and the ended flag before it calls onStart. end sets the flag before it
 * calls onEnd, so an onEnd that leads back to end on the same plan, as paired partner plans do,
 * runs only once. update only counts time; subclasses add their behaviour and call super first.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.cloudsandsheep.scenes.ICollisionObject;

/**
 * A plan a sheep follows (sleep, flee, play...), aimed at an optional object. The mind makes a
 * plan the running one, starts it and updates it every frame; a plan that has reached its goal or
 * given up ends, and the mind drops it. The sheep itself ends the running plan when something
 * more urgent comes up (a panic, a toy sheep).
 */
public abstract class Plan {

	/** The sheep's mind the plan belongs to. */
	protected SheepMind mMind;
	/** The object the plan is aimed at, or null. */
	protected ICollisionObject mPlanObject;
	/** How well the sheep carries out the plan, from 0 to 1. */
	protected float mIntelligence;
	/** Seconds since the plan started. */
	protected float mTime;
	/** Whether the plan has ended. */
	protected boolean mEnded;

	public Plan(SheepMind mind) {
		mMind = mind;
	}

	/** Stops the plan. */
	public void end() {
		if (!mEnded) {
			mEnded = true;
			onEnd();
		}
	}

	public ICollisionObject getPlanObject() {
		return mPlanObject;
	}

	/** Whether the plan has ended, so that the mind drops it. */
	boolean hasEnded() {
		return mEnded;
	}

	/** The plan stops: it leaves what it set up. */
	protected void onEnd() {
	}

	/** The plan starts. */
	protected void onStart() {
	}

	public void setPlanObject(ICollisionObject object) {
		mPlanObject = object;
	}

	/** Starts the plan; the intelligence decides how well the sheep carries it out. */
	public void start(float intelligence) {
		mIntelligence = intelligence;
		// mTime restarts at 0, so subclass time limits count from this start.
		mTime = 0;
		mEnded = false;
		onStart();
	}

	/** Per-frame update while the plan runs. */
	void update(float deltaTime) {
		mTime += deltaTime;
	}
}
