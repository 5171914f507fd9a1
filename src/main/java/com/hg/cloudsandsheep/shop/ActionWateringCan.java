/*
 * Shows a watering can sprite above a pasture point and runs it through three steps chosen by
 * mStep: 0 tilts the can, 1 spawns DROP_COUNT splash effects on a widening ellipse and then waters
 * the props, and 2 shrinks the can. water sets mWatered, and stop calls water if it has not run
 * yet, so the props are watered once however the action ends. The can is a child of the scene, so
 * stop must run to remove it.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * Shop action of the watering can (shop id 28), at a world position of the pasture: the can tilts
 * from 0 to -60 degrees over TIME_TURN, then pours for TIME_POUR while drops splash on a growing
 * patch of ground, then shrinks away over TIME_SHRINK and finishes. When the pouring ends, the
 * props within WATER_RADIUS get WATER_AMOUNT of rain, as from a rain cloud.
 */
public class ActionWateringCan extends CCAction implements ISoundObject {

	private static final float CAN_OFFSET_Y = 50;
	private static final float TIME_TURN = 0.5f;
	private static final float TIME_POUR = 2f;
	private static final float TIME_SHRINK = 0.5f;
	private static final float TURN_START_ANGLE = 0;
	private static final float TURN_END_ANGLE = -60;

	private static final float WATER_RADIUS = 70f;
	/** More than 1 puts out a burning cake. */
	private static final float WATER_AMOUNT = 2f;
	private static final int DROP_COUNT = 20;
	/** Height from which the drops fall, the can's spout. */
	private static final float DROP_HEIGHT = 40f;

	private PastureScene mScene;
	private ItemGraphics mFrameSupply;
	private float mWorldX;
	private float mWorldY;

	/**
	 * Returned by getScreenPosition for the one-shot sound.
	 */
	private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();

	private CCSprite mCan;
	private float mTime;
	/**
	 * Drops spawned so far in the pouring step, at most DROP_COUNT.
	 */
	private int mDropCount;
	private int mStep;
	private boolean mWatered;
	private boolean mDone;

	public ActionWateringCan(PastureScene scene, ItemGraphics frameSupply, float worldX, float worldY) {
		mScene = scene;
		mFrameSupply = frameSupply;
		mWorldX = worldX;
		mWorldY = worldY;
	}

	@Override
	public boolean isDone() {
		return mDone;
	}

	@Override
	public void startWithTarget(NSObject aTarget) {
		super.startWithTarget(aTarget);

		mStep = 0;
		mDone = false;
		mWatered = false;
		mTime = 0;
		mDropCount = 0;

		mCan = CCSprite.spriteWithSpriteFrame(mFrameSupply.getWateringCan());
		mCan.setRotation(TURN_START_ANGLE);
		// A larger world y gives a lower z, so the can draws behind things lower on the pasture.
		mScene.addChild(mCan, -Math.round(mWorldY));
		updatePosition();

		// One-shot sound (false), so no handle is kept.
		Sounds.getInstance().playSoundRandom(Sounds.LIST_WATERING_CAN, false, this, 1.0f, 0f, 90);
	}

	@Override
	public void step(float dt) {
		if (mDone) {
			return;
		}

		mTime += dt;
		// Redone every frame so that the can stays over the same world point even if the camera's
		// mapping changes.
		updatePosition();

		switch (mStep) {
		case 0:
			// Linear tilt: at 0.25 s the rotation is -30 degrees.
			mCan.setRotation(TURN_START_ANGLE + (TURN_END_ANGLE - TURN_START_ANGLE) * Math.min(1f, mTime / TIME_TURN));
			if (mTime >= TIME_TURN) {
				mStep = 1;
				mTime = 0;
			}
			break;

		case 1:
			// One drop per 1/DROP_COUNT of the pouring, on a patch whose radius grows to
			// WATER_RADIUS; the depth of the patch is half its width.
			if ((int) (DROP_COUNT * mTime / TIME_POUR) + 1 > mDropCount && mDropCount < DROP_COUNT) {
				mDropCount++;
				// The patch widens with time: at 1 s into pouring the radius is 35.
				float radius = WATER_RADIUS * Math.min(1f, mTime / TIME_POUR);
				double angle = mScene.random.nextDouble() * 2 * Math.PI;
				float offsetX = (float) Math.sin(angle) * radius;
				// The patch is an ellipse half as deep as it is wide; sin gives x and cos gives y.
				float offsetY = radius / 2f * (float) Math.cos(angle);
				mScene.spawnWaterdropFx(mWorldX + offsetX, mWorldY + offsetY, DROP_HEIGHT);
			}
			if (mTime >= TIME_POUR) {
				// Watering comes right at the end of the pouring, before the shrink.
				water();
				mStep = 2;
				mTime = 0;
			}
			break;

		case 2:
			mCan.setScale(Math.max(0f, 1f - mTime / TIME_SHRINK));
			if (mTime >= TIME_SHRINK) {
				mDone = true;
			}
			break;
		}
	}

	@Override
	public void stop() {
		mDone = true;
		// Still waters if the action ends before the pouring is over.
		if (!mWatered) {
			water();
		}
		if (mCan != null) {
			mCan.removeFromParentAndCleanup(true);
			mCan = null;
		}
		super.stop();
	}

	/**
	 * The can hangs 20 to the right of the point it waters, CAN_OFFSET_Y above the ground.
	 */
	private void updatePosition() {
		mScene.camera.worldToScene(mWorldX + 20, mWorldY, mPointBuf);
		mCan.setPosition(mPointBuf.x, mPointBuf.y + CAN_OFFSET_Y);
	}

	private void water() {
		// Set first so that a later stop does not water a second time.
		mWatered = true;
		// Only props (layer 1) take the rain.
		for (ICollisionObject collision : mScene.collisionCheckerGround.externalCollision(mWorldX, mWorldY, WATER_RADIUS, 1f, 1)) {
			if (collision instanceof PropSprite) {
				((PropSprite) collision).prop.rain(WATER_AMOUNT);
			}
		}
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mPointBuf;
	}

	@Override
	public void releaseSound(AbstractAudioPlayer player) {
	}
}
