/*
 * Burns down a timer while warming nearby sheep each frame. onSpawn builds the wood and animated
 * flame sprites, makes the item solid, schedules updates and starts a looping crackle kept in
 * mLoop. Each update moves that sound with the sprite, asks the ground collision checker for sheep
 * in reach and passes each sheep's mind to warm, which raises mNeedHeat and may count a challenge
 * success. When mBurnTime reaches zero, update plays the put-out sound, hides the flame, stops the
 * loop and despawns the sprite. Only mBurnTime is saved, so write and read must each stay one
 * float.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.objects.sheep.SheepMind;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Campfire that warms the sheep around it (shop id 9). It burns with a crackling loop for a while:
 * the sheep within its reach get warmer, up to the heat above which a sheep overheats, and a cold
 * sheep it warms up counts for the warm sheep challenge. When the wood has burnt down the fire
 * goes out and the campfire leaves the pasture.
 */
public class ItemCampfire extends AbstractItem {

	/** Seconds the fire burns. */
	protected static final float BURN_DURATION = 120;
	/** Reach of the warmth around the fire, in world units. */
	protected static final float WARM_RADIUS = 80;
	/** Heat a sheep in reach gains per second. */
	protected static final float WARMTH_PER_SECOND = 5;
	/** The fire warms no sheep beyond this heat; above it a sheep is overheated. */
	protected static final float WARMTH_LIMIT = 50;
	/** Below this heat a sheep is cold. */
	protected static final float COLD_LIMIT = -50;

	/**
	 * Supplies the ground collision checker used to find sheep and the challenge controller that
	 * warm reports to.
	 */
	protected PastureScene mScene;
	protected ItemGraphics mFrameSupply;

	/** Seconds left until the fire goes out. */
	protected float mBurnTime = BURN_DURATION;

	protected CCSprite mWood;
	protected CCSprite mFlame;
	/**
	 * Handle of the looping crackle; it is null before onSpawn and after stopLoop, and both update
	 * and stopLoop check for that.
	 */
	protected AbstractAudioPlayer mLoop;

	public ItemCampfire(PastureScene scene, ItemGraphics frameSupply) {
		mScene = scene;
		mFrameSupply = frameSupply;
	}

	@Override
	public short getType() {
		return 4;
	}

	/** The sound stops with the fire. */
	@Override
	public void onDespawn() {
		stopLoop();
	}

	@Override
	public void onSpawn() {
		mWood = CCSprite.spriteWithSpriteFrame(mFrameSupply.getCampfire());
		CGGeometry.CGSize size = mWood.contentSize();
		// The item takes the wood frame's size, so the flame position and the collision values
		// below are all derived from it.
		mSprite.setContentSize(size.width, size.height);
		mWood.setPosition(0.5f * size.width, 0.5f * size.height);
		mSprite.addChild(mWood, 0);

		mFlame = CCSprite.spriteWithSpriteFrame(mFrameSupply.getCampfireFlame());
		// Anchored at the bottom centre so the flames grow upward from a quarter of the wood's
		// height.
		mFlame.setAnchorPoint(0.5f, 0.0f);
		mFlame.setPosition(0.5f * size.width, 0.25f * size.height);
		mSprite.addChild(mFlame, 1);
		mFlame.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getCampfireFlameAnimation(), false)));

		mSprite.mRadius = 0.5f * size.width;
		mSprite.mSqRadius = mSprite.mRadius * mSprite.mRadius;
		mSprite.mSolid = true;
		mSprite.mCollisionType = 1;
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionHeight = size.height;
		mSprite.scheduleUpdate();

		Sounds sounds = Sounds.getInstance();
		mLoop = sounds.playSoundRandom(Sounds.LIST_CAMPFIRE_LOOP, true, mSprite, 0.5f, 0.0f,
				sounds.calculatePriority(mSprite, 50));
	}

	@Override
	public void read(DataInputStream stream) throws IOException {
		mBurnTime = stream.readFloat();
	}

	/** Warms the sheep in reach, and goes out when the wood has burnt down. */
	@Override
	public void update(float deltaTime) {
		if (mLoop != null) {
			mLoop.updateSoundPosition();
		}
		CGGeometry.CGPoint position = mSprite.mWorldPosition;
		// Queries a circle of WARM_RADIUS on the sheep layer; anything in the result that is not a
		// Sheep is skipped.
		ArrayList<ICollisionObject> near = mScene.collisionCheckerGround.externalCollision(
				position.x, position.y, WARM_RADIUS, 2.0f, PastureScene.LAYER_SHEEP);
		for (int i = 0, s = near.size(); i < s; i++) {
			if (near.get(i) instanceof Sheep) {
				warm(((Sheep) near.get(i)).getMind(), deltaTime);
			}
		}

		// Example: a new fire starts at 120 seconds and, at 0.5 seconds per frame, goes out on the
		// 240th update; a value restored by read continues from where it was saved.
		mBurnTime -= deltaTime;
		if (mBurnTime <= 0) {
			Sounds sounds = Sounds.getInstance();
			sounds.playSoundRandom(Sounds.LIST_CAMPFIRE_PUT_OUT, false, mSprite, 1.0f, 0.0f,
					sounds.calculatePriority(mSprite, 60));
			mFlame.stopAllActions();
			mFlame.setVisible(false);
			// stopLoop clears mLoop, so any further call, as from onDespawn, does nothing.
			stopLoop();
			mSprite.despawn();
		}
	}

	/** Warms one sheep for the frame; a cold sheep that is warm again counts. */
	protected void warm(SheepMind mind, float deltaTime) {
		float heat = mind.mNeedHeat;
		// A sheep at or above the limit is left alone, so the fire never lowers heat that came
		// from elsewhere.
		if (heat >= WARMTH_LIMIT) {
			return;
		}
		// Example: heat 48 with deltaTime 1 gives min(50, 53) = 50; heat -52 with deltaTime 0.5
		// gives -49.5.
		mind.mNeedHeat = Math.min(WARMTH_LIMIT, heat + WARMTH_PER_SECOND * deltaTime);
		// Counts only in the frame in which heat crosses from below COLD_LIMIT to at or above it,
		// as -52 to -49.5 does; a sheep that cools below the limit again and is warmed back counts
		// again.
		if (heat < COLD_LIMIT && mind.mNeedHeat >= COLD_LIMIT) {
			mScene.challengeController.addSuccess(69);
		}
	}

	protected void stopLoop() {
		if (mLoop != null) {
			mLoop.stop();
			mLoop = null;
		}
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeFloat(mBurnTime);
	}
}
