package com.hg.cloudsandsheep.objects.sheep;

import com.hg.cloudsandsheep.scenes.ICollisionObject;

/** A plan a sheep follows (sleep, flee, play...), aimed at an optional object. */
public abstract class Plan {

	/** The sheep's mind the plan belongs to. */
	protected SheepMind mMind;
	/** The object the plan is aimed at, or null. */
	protected ICollisionObject mPlanObject;

	public Plan(SheepMind mind) {
		mMind = mind;
	}

	/** Stops the plan. */
	public void end() {
		throw new UnsupportedOperationException("gap");
	}

	public ICollisionObject getPlanObject() {
		return mPlanObject;
	}

	public void setPlanObject(ICollisionObject object) {
		mPlanObject = object;
	}

	/** Starts the plan; the intelligence decides how well the sheep carries it out. */
	public void start(float intelligence) {
		throw new UnsupportedOperationException("gap");
	}
}
