/*
 * Keeps a fractional water level that update refills toward CAPACITY and that each completed tap
 * lowers by one whole push. push switches the pump to its pushed frame for PUSH_DURATION. If a
 * whole push is in the tank, pour finds a MudProp near the spout to rain into. Otherwise it asks
 * the map generator for a free point near the spout and spawns a new puddle there. Only the water
 * level is saved; the handle state and any touch in progress are not.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.props.MudProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Water pump that makes puddles for the sheep to drink from (shop id 29). Each tap pushes the
 * handle down: the pump pours water into the puddle at its spout, or starts a new puddle there as
 * a rain cloud does. The pump holds water for a few pushes and fills up again slowly; a push
 * while it is empty only squeaks.
 */
public class ItemWaterPump extends AbstractItem {

	/** Pushes the full pump gives. */
	protected static final float CAPACITY = 3;
	/** Pushes the pump fills up again per second. */
	protected static final float REFILL_PER_SECOND = 0.1f;
	/** Water of one push for a puddle, as many seconds of rain. */
	protected static final float WATER_PER_PUSH = 1;
	/** Seconds the handle stays down. */
	protected static final float PUSH_DURATION = 0.3f;
	/** The spout, in front of the pump and to its right, in world units. */
	protected static final float SPOUT_OFFSET_X = 20;
	protected static final float SPOUT_OFFSET_Y = -10;
	/** How far from the spout the water finds its puddle. */
	protected static final float PUDDLE_REACH = 30;

	protected ItemGraphics mFrameSupply;

	/** Pushes of water in the pump. */
	protected float mWater = CAPACITY;
	/** Seconds until the pushed handle is up again. */
	protected float mPushTime;
	/** Whether the player's finger is on the pump. */
	protected boolean mPressed;

	protected CCSprite mPump;
	/**
	 * Reused output buffer for makeBestPropPoint, so pouring allocates no point.
	 */
	protected CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();

	public ItemWaterPump(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}

	@Override
	public short getType() {
		return 8;
	}

	@Override
	public void onSpawn() {
		mPump = CCSprite.spriteWithSpriteFrame(mFrameSupply.getWaterPump());
		CGGeometry.CGSize size = mPump.contentSize();
		mSprite.setContentSize(size.width, size.height);
		mPump.setPosition(0.5f * size.width, 0.5f * size.height);
		mSprite.addChild(mPump, 0);

		mSprite.mRadius = 0.5f * size.width;
		mSprite.mSqRadius = mSprite.mRadius * mSprite.mRadius;
		mSprite.mSolid = true;
		mSprite.mCollisionType = 1;
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionHeight = size.height;
		mSprite.scheduleUpdate();
	}

	/** Lets go of the pump: a tap that was not taken by another object pushes the handle. */
	@Override
	public void onTouchRelease() {
		if (mPressed) {
			mPressed = false;
			// The water is only pumped on release, after an uncancelled press.
			push();
		}
	}

	@Override
	public boolean onTouchTap(float x, float y) {
		mPressed = true;
		return true;
	}

	@Override
	public void onTouchTapCancel() {
		mPressed = false;
	}

	/**
	 * Pours one push of water at the spout: into the puddle there, or into a new one where the
	 * ground has room, as a rain cloud leaves it.
	 */
	protected void pour() {
		PastureScene scene = mSprite.mScene;
		float x = mSprite.mWorldPosition.x + SPOUT_OFFSET_X;
		// The spout y is clamped at 0: a pump at y 4 pours at 0, not -6.
		float y = Math.max(0, mSprite.mWorldPosition.y + SPOUT_OFFSET_Y);
		ArrayList<ICollisionObject> near = scene.collisionCheckerGround.externalCollision(
				x, y, PUDDLE_REACH, 2.0f, PastureScene.LAYER_PROPS);
		for (int i = 0, s = near.size(); i < s; i++) {
			ICollisionObject o = near.get(i);
			// The first puddle found takes the whole push, and the search stops, so one push never
			// fills two puddles.
			if (o instanceof PropSprite && ((PropSprite) o).prop instanceof MudProp) {
				((PropSprite) o).prop.rain(WATER_PER_PUSH);
				return;
			}
		}
		// When the ground has no room, nothing is poured, though push has already taken the water.
		if (!scene.getMapGenerator().makeBestPropPoint(x, y, PUDDLE_REACH, mPointBuf)) {
			return;
		}
		PropSprite puddle = new PropSprite(scene);
		MudProp prop = new MudProp(puddle);
		puddle.spawnAt(mPointBuf.x, mPointBuf.y, prop);
		prop.rain(-1f);
		// The new puddle is spawned and watered before the scene gets it.
		scene.addProp(puddle);
	}

	/** Pushes the handle down; with water in the pump, a puddle gets it. */
	protected void push() {
		mPushTime = PUSH_DURATION;
		mPump.setDisplayFrame(mFrameSupply.getWaterPumpPushed());
		Sounds sounds = Sounds.getInstance();
		// Trace: at 2.4, two pushes leave 1.4 and then 0.4; a third only squeaks until refilling
		// brings the level back to 1, six seconds later.
		if (mWater >= 1) {
			mWater -= 1;
			sounds.playSoundRandom(Sounds.LIST_WATERING_PUMP, false, mSprite, 1.0f, 0.0f,
					sounds.calculatePriority(mSprite, 60));
			pour();
		} else {
			sounds.playSoundRandom(Sounds.LIST_WATERING_PUMP_EMPTY, false, mSprite, 1.0f, 0.0f,
					sounds.calculatePriority(mSprite, 60));
		}
	}

	@Override
	public void read(DataInputStream stream) throws IOException {
		// Read before spawn; a restored pump keeps its partial level, which can be fractional.
		mWater = stream.readFloat();
	}

	/** The pump fills up again, and the pushed handle comes back up. */
	@Override
	public void update(float deltaTime) {
		// At 0.1 per second, an empty pump needs 10 seconds for one push and 30 seconds to be
		// full.
		mWater = Math.min(CAPACITY, mWater + REFILL_PER_SECOND * deltaTime);
		if (mPushTime > 0) {
			mPushTime -= deltaTime;
			if (mPushTime <= 0) {
				// The normal frame returns once, at the frame where the time runs out.
				mPump.setDisplayFrame(mFrameSupply.getWaterPump());
			}
		}
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeFloat(mWater);
	}
}
