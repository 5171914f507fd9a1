/*
 * Spawns and tracks the bats of a house prop. The update scheduled on spawn counts down to each
 * bat, spawns it with a random target on the pasture and registers it. Bats also register and
 * unregister themselves, and call deliverStar when they bring a star. killBats takes all of them
 * out of the scene at once.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCActionInterval.CCTintTo;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.specials.HalloweenBat;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;

/**
 * Haunted house of the Halloween scenario, at the back of the pasture: home of the bats. It sends
 * a bat out every while, up to a few at a time; the bats carry ripe happy stars off to it, and
 * its windows glow when a star goes in. It stays through tornados.
 */
public class HauntedHouseProp extends ProtoProp {

	/** Bats out at most at a time. */
	private static final int MAX_BATS = 3;
	/** Seconds until the first bat comes out, and between the bats after it (plus up to as many again). */
	private static final float TIME_FIRST_BAT = 5f;
	private static final float TIME_BETWEEN_BATS = 15f;
	/** How far from the house a new bat flies out to, across the pasture. */
	private static final float BAT_RANGE_X = 300f;
	/** Share of the house's width that the bats fly in at. */
	private static final float ENTRANCE_WIDTH = 0.5f;
	/** The glow of the windows as a star goes in, and its seconds. */
	private static final int GLOW_R = 255, GLOW_G = 200, GLOW_B = 80;
	private static final float GLOW_TIME = 0.2f;
	private static final float GLOW_FADE_TIME = 0.6f;

	/** The bats living in the house. */
	protected ArrayList<HalloweenBat> mBats = new ArrayList<HalloweenBat>();
	/**
	 * The first bat comes out 5 seconds after the house starts updating.
	 */
	private float mTimeToNextBat = TIME_FIRST_BAT;

	public HauntedHouseProp(ItemGraphics frameSupply, PropSprite sprite) {
		super(sprite, true);
		setDefaultFrame(frameSupply.getHauntedHouse());
		setCanBeStruckByTornado(false);
	}

	@Override
	public int getType() {
		return 14;
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		// Without this the bat countdown in update never runs.
		mSprite.scheduleUpdate();
	}

	/** A bat brings a star of the given value into the house: the windows glow. */
	public void deliverStar(int value) {
		// The value does not affect the glow: every star gets the same tint, then fades back to
		// white, over 0.8 seconds in all.
		mSprite.runAction(CCSequence.actions(
				CCTintTo.actionWithDuration(CCTintTo.class, GLOW_TIME, GLOW_R, GLOW_G, GLOW_B),
				CCTintTo.actionWithDuration(CCTintTo.class, GLOW_FADE_TIME, 255, 255, 255)));
	}

	public ArrayList<HalloweenBat> getBats() {
		return mBats;
	}

	/** A random x offset at the house front where a bat can fly in. */
	public float getRandomOffsetX() {
		// The offset is random between minus and plus a quarter of the width: for a house 200
		// wide, from -50 to 50.
		return (mSprite.mScene.random.nextFloat() - 0.5f) * ENTRANCE_WIDTH * mSprite.contentSize().width;
	}

	public PropSprite getSprite() {
		return mSprite;
	}

	/** Removes all bats of the house. */
	public void killBats() {
		for (HalloweenBat bat : mBats) {
			// Each bat leaves both the scene's objects and the node tree; the list is cleared
			// after the loop rather than during it.
			mSprite.mScene.removePastureObject(bat);
			bat.removeFromParentAndCleanup(true);
		}
		mBats.clear();
	}

	/** A bat moves into the house. */
	public void registerBat(HalloweenBat bat) {
		if (!mBats.contains(bat)) {
			mBats.add(bat);
		}
	}

	/** A bat leaves the house. */
	public void unregisterBat(HalloweenBat bat) {
		mBats.remove(bat);
	}

	/** Sends a bat out, from the house to a place of the pasture. */
	@Override
	public boolean update(float deltaTime) {
		mTimeToNextBat -= deltaTime;
		if (mTimeToNextBat <= 0) {
			PastureScene scene = mSprite.mScene;
			// The wait resets even when the house is full, so a full house tries again only 15 to
			// 30 seconds later.
			mTimeToNextBat = TIME_BETWEEN_BATS * (1 + scene.random.nextFloat());
			if (mBats.size() < MAX_BATS) {
				float x = mSprite.mWorldPosition.x;
				HalloweenBat bat = scene.spawnHalloweenBat(x, mSprite.mWorldPosition.y);
				// For example, from x 100 a random 0.1 gives 100 - 0.8 × 300 = -140, which the
				// clamp below turns into 0.
				float targetX = x + (2 * scene.random.nextFloat() - 1) * BAT_RANGE_X;
				bat.setSpawnTarget(Math.max(0, Math.min(scene.getPastureWidth(), targetX)),
						scene.random.nextFloat() * scene.getPastureHeight());
				registerBat(bat);
			}
		}
		return false;
	}
}
