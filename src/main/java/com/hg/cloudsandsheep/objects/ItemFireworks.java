/*
 * Holds a battery that, once lit, fires three Rocket objects and then despawns. A tap sets
 * mPressed in onTouchTap and the release lights the fuse; strikeByLightning lights it with no fuse
 * at all. From then on, update counts mTimer down and spawns one rocket each time it expires, at
 * the battery's world position and scale, using the next offset in ROCKET_OFFSETS and a random
 * colour. mLit, mTimer and mLaunched are saved in that order, so a battery reloaded mid-launch
 * resumes with the rockets not yet fired.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Fireworks that launch rockets into the sky (shop id 48). The battery waits on the pasture until
 * the player taps it or lightning strikes it; then, after a short fuse, it launches its rockets
 * one after another, fanned out to the left, the middle and the right, each in a colour of its
 * own draw, and leaves the pasture once the last is up. A battery lit by lightning counts for the
 * lightning rocket challenge.
 */
public class ItemFireworks extends AbstractItem {

	/** Seconds between lighting and the first rocket. */
	protected static final float FUSE_DURATION = 1.0f;
	/** Seconds between two rockets. */
	protected static final float LAUNCH_INTERVAL = 0.4f;
	/** The rockets' sideways offsets, in the order they go up. */
	protected static final int[] ROCKET_OFFSETS = { -30, 0, 30 };
	/** Number of rocket colours. */
	protected static final int COLOR_COUNT = 3;

	protected PastureScene mScene;
	protected ItemGraphics mFrameSupply;

	/**
	 * Set once by light and never cleared; while it is set, taps are refused and lightning counts
	 * no success.
	 */
	protected boolean mLit;
	/** Seconds until the next rocket goes up, once lit. */
	protected float mTimer;
	/** Rockets launched so far. */
	protected int mLaunched;
	/** Whether the player's finger is on the battery. */
	protected boolean mPressed;

	protected CCSprite mBattery;

	public ItemFireworks(PastureScene scene, ItemGraphics frameSupply) {
		mScene = scene;
		mFrameSupply = frameSupply;
	}

	@Override
	public short getType() {
		return 19;
	}

	/** Lights the fuse; a lit battery burns on. */
	protected void light(float fuse) {
		// Lighting twice does not restart the fuse, so the first fuse set is the one that runs.
		if (!mLit) {
			mLit = true;
			mTimer = fuse;
		}
	}

	@Override
	public void onSpawn() {
		mBattery = CCSprite.spriteWithSpriteFrame(mFrameSupply.getFireworks());
		CGGeometry.CGSize size = mBattery.contentSize();
		mSprite.setContentSize(size.width, size.height);
		mBattery.setPosition(0.5f * size.width, 0.5f * size.height);
		mSprite.addChild(mBattery, 0);

		mSprite.mRadius = 0.5f * size.width;
		mSprite.mSqRadius = mSprite.mRadius * mSprite.mRadius;
		mSprite.mSolid = true;
		mSprite.mCollisionType = 1;
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionHeight = size.height;
		mSprite.scheduleUpdate();
	}

	/** Lets go of the battery: a tap that was not taken by another object lights it. */
	@Override
	public void onTouchRelease() {
		if (mPressed) {
			mPressed = false;
			light(FUSE_DURATION);
		}
	}

	@Override
	public boolean onTouchTap(float x, float y) {
		// Takes the tap only while unlit; once lit it returns false, so no release can light it
		// again.
		mPressed = !mLit;
		return mPressed;
	}

	@Override
	public void onTouchTapCancel() {
		mPressed = false;
	}

	@Override
	public void read(DataInputStream stream) throws IOException {
		mLit = stream.readBoolean();
		mTimer = stream.readFloat();
		mLaunched = stream.readInt();
	}

	/** Lightning sets the rockets off at once. */
	@Override
	public void strikeByLightning(int lightningId, int charge, int source) {
		if (!mLit) {
			// A zero fuse fires the first rocket on the next update, since mTimer minus deltaTime
			// is then at most zero.
			light(0);
			mScene.challengeController.addSuccess(81);
		}
	}

	/** Launches the rockets one by one once lit; the empty battery leaves the pasture. */
	@Override
	public void update(float deltaTime) {
		if (!mLit || mLaunched >= ROCKET_OFFSETS.length) {
			return;
		}
		mTimer -= deltaTime;
		// Example lit by a tap: the rockets at offsets -30, 0 and 30 go up about 1.0, 1.4 and 1.8
		// seconds after the release. Any overshoot of the timer is dropped, because it is reset to
		// LAUNCH_INTERVAL rather than added to.
		if (mTimer <= 0) {
			Rocket rocket = new Rocket(mScene, mFrameSupply, ROCKET_OFFSETS[mLaunched],
					mScene.random.nextInt(COLOR_COUNT));
			CGGeometry.CGPoint position = mSprite.getWorldPosition();
			rocket.spawnAt(position.x, position.y, mSprite.scale());
			mLaunched++;
			mTimer = LAUNCH_INTERVAL;
			if (mLaunched >= ROCKET_OFFSETS.length) {
				// Despawns right after the last rocket; the guard at the top of update also stops
				// launches if updates keep coming.
				mSprite.despawn();
			}
		}
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		// The field order must match read.
		stream.writeBoolean(mLit);
		stream.writeFloat(mTimer);
		stream.writeInt(mLaunched);
	}
}
