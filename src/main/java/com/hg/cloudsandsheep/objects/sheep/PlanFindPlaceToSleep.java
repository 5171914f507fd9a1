package com.hg.cloudsandsheep.objects.sheep;

/** Plan: the sheep looks for a place and sleeps there. */
public class PlanFindPlaceToSleep extends Plan {

	public PlanFindPlaceToSleep(SheepMind mind) {
		super(mind);
	}

	/** Time the sheep has slept, stored with the save. */
	public float getTime() {
		throw new UnsupportedOperationException("gap");
	}

	/** Sends the sheep to sleep at once, having slept the given time (restoring a save). */
	public void gotoSleep(float time) {
		throw new UnsupportedOperationException("gap");
	}
}
