/*
 * A go-to plan with two phases, switched by mSleeping. onStart samples spots around the sheep and
 * walks to the best one. Before sleeping, update waits for the sheep to be idle, then lays it down
 * when it is near the target or out of tries, or sends it off again. While sleeping, update counts
 * sleep time, gives up if the sheep's state leaves 20 and 21, and wakes the sheep once both the
 * energy and the minimum sleep are met. gotoSleep skips the walk for a restored save, and getTime
 * supplies the value to store.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;

import java.util.ArrayList;

/**
 * Plan: the sheep looks for a place and sleeps there until it is rested. A clever sheep looks at
 * more places around it and takes the one furthest from the others; a sheep that is woken up
 * (touched, struck, drenched out of its sleep) gives the plan up.
 */
public class PlanFindPlaceToSleep extends SheepMind.PlanGoTo {

	/** How far around the sheep looks for a place. */
	private static final float PLACE_RADIUS = 80f;
	/** Energy at which the sheep is rested. */
	private static final float RESTED = 50f;
	/** Seconds the sheep sleeps at the least. */
	private static final float MIN_SLEEP = 10f;

	/** Whether the sheep lies down (or sleeps) already. */
	private boolean mSleeping;
	/** Seconds slept. */
	private float mSleepTime;

	public PlanFindPlaceToSleep(SheepMind mind) {
		super(mind);
	}

	/** Time the sheep has slept, stored with the save. */
	public float getTime() {
		return mSleepTime;
	}

	/** Sends the sheep to sleep at once, having slept the given time (restoring a save). */
	public void gotoSleep(float time) {
		mSleeping = true;
		mSleepTime = time;
	}

	@Override
	protected void onStart() {
		Sheep sheep = mMind.mSheep;
		CGGeometry.CGPoint p = sheep.getWorldPosition();
		ArrayList<Sheep> flock = sheep.mScene.getSheepList();
		// the place furthest from the other sheep among the ones looked at
		float bestX = p.x;
		float bestY = p.y;
		float bestDistance = -1;
		// Example: intelligence 0 samples 1 spot, 0.5 samples 3 and 1 samples 5.
		int places = 1 + Math.round(mIntelligence * 4);
		for (int i = 0; i < places; i++) {
			float angle = sheep.mScene.random.nextFloat() * 2 * (float) Math.PI;
			float radius = sheep.mScene.random.nextFloat() * PLACE_RADIUS;
			float x = p.x + radius * (float) Math.cos(angle);
			// The vertical offset is halved, so the spots lie in a flattened ellipse, and it is
			// clamped to the pasture.
			float y = Math.max(0, Math.min(p.y + 0.5f * radius * (float) Math.sin(angle), sheep.mScene.getPastureHeight()));
			float nearest = Float.MAX_VALUE;
			for (int j = 0, s = flock.size(); j < s; j++) {
				Sheep other = flock.get(j);
				if (other != sheep) {
					CGGeometry.CGPoint q = other.getWorldPosition();
					// Squared distances are enough for comparing. With no other sheep, nearest
					// stays at MAX_VALUE, so the first spot wins and later equal ones do not
					// replace it.
					nearest = Math.min(nearest, (q.x - x) * (q.x - x) + (q.y - y) * (q.y - y));
				}
			}
			if (nearest > bestDistance) {
				bestDistance = nearest;
				bestX = x;
				bestY = y;
			}
		}
		walkTo(bestX, bestY);
	}

	@Override
	void update(float deltaTime) {
		super.update(deltaTime);
		Sheep sheep = mMind.mSheep;
		if (mSleeping) {
			if (sheep.mState != 20 && sheep.mState != 21) {
				// woken up
				end();
				return;
			}
			mSleepTime += deltaTime;
			// Both conditions must hold. Example: a sheep that reaches energy 50 after 4 s of
			// sleep sleeps on until 10 s.
			if (mMind.mNeedEnergy >= RESTED && mSleepTime >= MIN_SLEEP) {
				sheep.wakeUp();
				end();
			}
			return;
		}
		if (!sheep.isIdling()) {
			return;
		}
		// there, or as near as the sheep gets: it lies down
		if (isNear() || isExhausted()) {
			mSleeping = true;
			sheep.startSleeping();
		} else {
			walkTo(mTargetX, mTargetY);
		}
	}
}
