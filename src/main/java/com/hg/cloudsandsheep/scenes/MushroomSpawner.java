/*
 * update counts down a random interval while fewer than limit mushrooms stand. It then picks a
 * random point, lets the map generator find a free spot near it and builds a mushroom prop there.
 * The count changes only in onPropSpawn, onPropDespawn and reset, as the scene tells about props.
 * The countdown is saved and loaded with storeTo and restoreFrom.
 */
package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.objects.props.MushroomProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.player.signs.SignManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Spawns mushrooms on the pasture over time, up to limit; told about every prop spawned and
 * removed so it can count the mushrooms. The first mushroom brings the mushroom sign.
 */
public class MushroomSpawner {

	/** Seconds between two mushrooms: the constant part and the random part on top. */
	private static final float SPAWN_TIME = 30f;
	private static final float SPAWN_TIME_RANDOM = 60f;
	/** Radius around the chosen point in which a free spot is searched. */
	private static final float SPAWN_RADIUS = 50f;

	/** Most mushrooms at a time. */
	public long limit;

	private PastureScene mScene;
	/** Seconds until the next mushroom comes up. */
	private float mTimeToSpawn = SPAWN_TIME;
	private int mMushroomCount = 0;
	private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();

	public MushroomSpawner(PastureScene scene) {
		mScene = scene;
	}

	/**
	 * Counts down while there is room for a mushroom and spawns one when the time is up. A spot
	 * without a good free point is skipped until the next time.
	 */
	public void update(float delta) {
		// While the pasture is full the countdown stands still, so once a place is freed the rest
		// of the old time is waited out.
		if (mMushroomCount >= limit) {
			return;
		}
		mTimeToSpawn -= delta;
		if (mTimeToSpawn > 0) {
			return;
		}
		// Reset before the spot is tested, so a failed spot still costs a whole interval of 30 up
		// to, but not including, 90 seconds.
		mTimeToSpawn = SPAWN_TIME + mScene.random.nextFloat() * SPAWN_TIME_RANDOM;

		float x = mScene.random.nextFloat() * mScene.getPastureWidth();
		float y = mScene.random.nextFloat() * mScene.getPastureHeight();
		MapGenerator map = mScene.getMapGenerator();
		if (!map.makeBestPropPoint(x, y, SPAWN_RADIUS, mPointBuf)) {
			return;
		}
		PropSprite sprite = new PropSprite(mScene);
		// nextInt(99991) gives a seed from 0 to 99990; the same seed goes to the map generator and
		// to the prop.
		int seed = mScene.random.nextInt(99991);
		ProtoProp mushroom = map.createPropMushroom(sprite, seed);
		mushroom.setRandomValue(seed);
		// mPointBuf holds the spot that makeBestPropPoint wrote; it is one buffer, reused for
		// every spawn.
		sprite.spawnAt(mPointBuf.x, mPointBuf.y, mushroom);
		mScene.addProp(sprite);
		// Only a sign that is still locked is unlocked, so later mushrooms leave the sign's
		// progress alone.
		if (mScene.signManager.getSign(SignManager.SIGN_ID_MUSHROOMS).getState() == SignManager.SIGN_STATE_LOCKED) {
			mScene.signManager.unlockSign(SignManager.SIGN_ID_MUSHROOMS);
		}
	}

	/**
	 * Holds back the next spawn for the given seconds.
	 */
	public void delay(float seconds) {
		// Never shortens the wait. Example: with 40 seconds left, delay(20) keeps 40 and delay(60)
		// makes it 60.
		mTimeToSpawn = Math.max(mTimeToSpawn, seconds);
	}

	/** The pasture was cleared: no mushrooms, and the full time until the next. */
	public void reset() {
		mMushroomCount = 0;
		mTimeToSpawn = SPAWN_TIME;
	}

	public int getMushroomCount() {
		return mMushroomCount;
	}

	public void onPropSpawn(PropSprite prop) {
		if (prop.prop instanceof MushroomProp) {
			mMushroomCount++;
		}
	}

	public void onPropDespawn(PropSprite prop) {
		if (prop.prop instanceof MushroomProp) {
			mMushroomCount--;
		}
	}

	/** Stores the time to the next mushroom; the count comes back with the loaded props. */
	public void storeTo(DataOutputStream out) throws IOException {
		out.writeFloat(mTimeToSpawn);
	}

	/**
	 * Reads the one float that storeTo wrote, so it must be called at the same place in the save.
	 */
	public void restoreFrom(DataInputStream in) throws IOException {
		mTimeToSpawn = in.readFloat();
	}
}
