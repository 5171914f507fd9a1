/*
 * Keeps a puddle's water between zero and a cap and shows it as one of three frames. Rain,
 * drinking and the scheduled drying all go through setWater. setWater removes a dry puddle, and
 * otherwise lets showSize switch the frame, reset the radius and count large puddles. A negative
 * rain amount marks a fresh puddle and resets its water to the start amount. Only the water is
 * saved, and the size is worked out again from it.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Mud puddle that rain (or a water pump) leaves on the ground; the sheep drink from it. More rain
 * makes it bigger, up to a large puddle once the player may make those (a large puddles
 * challenge counts them); it dries out slowly and as the sheep drink, and goes when it is dry.
 * The first puddle solves the sign that asks for watering the ground, a sheep drinking from one
 * the sign of the thirsty sheep.
 */
public class MudProp extends ProtoProp {

	/** Small, medium and large puddle. */
	private static final String[] FRAMES = { "mud_1.png", "mud_2.png", "mud_3.png" };
	/** Water a new puddle has, and the water from which it is medium and large. */
	private static final float WATER_START = 20f;
	private static final float WATER_MEDIUM = 35f;
	private static final float WATER_LARGE = 60f;
	/** The most water a puddle holds. */
	private static final float WATER_MAX = 100f;
	/** Water a second of rain adds, a second of drinking takes and a second of drying takes. */
	private static final float WATER_PER_RAIN = 10f;
	private static final float WATER_PER_DRINK = 10f;
	private static final float WATER_PER_DRY = 0.5f;
	/** Share of the frame width that makes the radius the sheep drink in. */
	private static final float RADIUS_FACTOR = 0.4f;
	/** The sign of watering the ground. */
	private static final int SIGN_WATER_GROUND = 6;
	/** The sign of the thirsty sheep, which a sheep drinking solves. */
	private static final int SIGN_THIRSTY_SHEEP = 8;
	/** The large puddles challenge. */
	private static final int CHALLENGE_LARGE_PUDDLES = 4;

	protected float mWater = 0;
	/** The size shown: 0 small, 1 medium, 2 large. */
	private int mSize = -1;

	public MudProp(PropSprite sprite) {
		super(sprite, false);
	}

	@Override
	public int getType() {
		return 5;
	}

	@Override
	public float getWaterSupply() {
		return mWater;
	}

	/** Shows the frame of the puddle's size; returns whether it changed. */
	private boolean showSize() {
		// For example, 40 water is at least 35 but below 60, which gives size 1.
		int size = mWater < WATER_MEDIUM ? 0 : mWater < WATER_LARGE ? 1 : 2;
		if (size == mSize) {
			return false;
		}
		// Only growth from an already shown size counts. A puddle that first shows as large is not
		// counted, while one that shrinks to medium and grows back counts again.
		if (size == 2 && mSize >= 0) {
			mSprite.mScene.challengeController.addSuccess(CHALLENGE_LARGE_PUDDLES);
		}
		mSize = size;
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(FRAMES[size]);
		mSprite.mSpriteFrame = frame;
		mSprite.setDisplayFrame(frame);
		// The drinking radius follows the new frame's width each time the size changes.
		mSprite.mRadius = mSprite.contentSize().width * RADIUS_FACTOR;
		return true;
	}

	/** A puddle lies flat: no shadow. It dries while it lies. */
	@Override
	public void onSpawn() {
		showSize();
		mSprite.scheduleUpdate();
	}

	/** A sheep drinks for the given seconds. */
	@Override
	public void consume(float amount) {
		// The sign is solved on every drink, not only the first.
		mSprite.mScene.signManager.solveSign(SIGN_THIRSTY_SHEEP, mSprite.mWorldPosition.x, mSprite.mWorldPosition.y, 20f);
		setWater(mWater - amount * WATER_PER_DRINK);
	}

	/**
	 * Rain falls into the puddle for the given seconds; a negative amount makes the new puddle
	 * that the rain leaves.
	 */
	@Override
	public void rain(float amount) {
		if (amount < 0) {
			setWater(WATER_START);
			mSprite.mScene.signManager.solveSign(SIGN_WATER_GROUND, mSprite.mWorldPosition.x, mSprite.mWorldPosition.y, 20f);
			return;
		}
		// Without the permission the cap is 59, just below large, so the puddle never gets the
		// large frame: 55 water plus a second of rain is held at 59.
		float max = mSprite.mScene.flockPermissions.getPermissionLargePuddles() ? WATER_MAX : WATER_LARGE - 1;
		if (mWater < max) {
			setWater(Math.min(max, mWater + amount * WATER_PER_RAIN));
		}
	}

	/** Sets the water; a dry puddle goes. Returns whether the puddle changed its size. */
	private boolean setWater(float water) {
		mWater = water;
		if (mWater <= 0) {
			mWater = 0;
			mSprite.shrinkAway();
			// A puddle that shrinks away reports no size change.
			return false;
		}
		return showSize();
	}

	@Override
	public boolean update(float deltaTime) {
		// Drying takes 0.5 a second, so a new puddle of 20 with no rain or drinking lasts 40
		// seconds.
		return setWater(mWater - deltaTime * WATER_PER_DRY);
	}

	@Override
	public void read(DataInputStream stream) throws IOException {
		// The size is not stored; showSize works it out from this water.
		mWater = stream.readFloat();
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeFloat(mWater);
	}
}
