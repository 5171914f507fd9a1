/*
 * Gathers water from rain until it reaches the threshold, then schedules one sprite update in
 * which it grows. Tree seeds become a solid tree on the same sprite and report the changed look.
 * Other seeds are replaced by a new sprite carrying the map generator's plant for the same random
 * value. Plant type, water and the grown flag are saved, and onSpawn picks the seed, seedling or
 * tree frame from them.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.scenes.MapGenerator;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Planted seed that grows into a plant of its type once rain or the watering can has given it
 * enough water. Grass, flowers and strawberries come up as the map generator's plants of the
 * seed's random value, in place of the seed; a seedling grows into its fruit tree in place.
 * Grown grass solves the grow-grass sign and counts for challenge 2, grown flowers count for
 * challenge 9 (flower power).
 */
public class SeedProp extends ProtoProp {

	/** Plant types, as the shop's seeds give them. */
	private static final int TYPE_GRASS = 0;
	private static final int TYPE_FLOWERS = 1;
	private static final int TYPE_STRAWBERRIES = 2;
	private static final int TYPE_APPLETREE = 3;
	private static final int TYPE_PEARTREE = 4;

	/** Water a seed needs to grow, about two seconds of full rain. */
	private static final float WATER_TO_GROW = 2.0f;

	/** The plant type the seed grows into. */
	protected int mPlantType;
	/**
	 * Water gathered so far; it keeps adding up beyond the threshold.
	 */
	private float mWater = 0f;
	/** Whether the seedling has grown into its tree. */
	private boolean mGrown = false;

	public SeedProp(PropSprite sprite, int randomValue) {
		super(sprite, false);
		// Stored at once, since grow hands the value to the map generator.
		mRandomValue = randomValue;
	}

	/** A seed. */
	@Override
	public int getType() {
		return 7;
	}

	/** Shows the seed, or the tree a seedling has become. */
	@Override
	public void onSpawn() {
		ItemGraphics frames = mSprite.mScene.itemFrameSupply;
		if (mGrown) {
			// Any grown seed that is not an apple tree shows the pear tree; only tree seeds ever
			// set mGrown.
			setDefaultFrame(mPlantType == TYPE_APPLETREE ? frames.getAppleTree() : frames.getPearTree());
		} else if (mPlantType == TYPE_APPLETREE || mPlantType == TYPE_PEARTREE) {
			setDefaultFrame(frames.getSeedling());
		} else {
			setDefaultFrame(frames.getSeeds());
		}
		super.onSpawn();
	}

	@Override
	public void rain(float amount) {
		// Zero or negative amounts, and grown trees, gather no water.
		if (amount <= 0 || mGrown) {
			return;
		}
		mWater += amount;
		if (mWater >= WATER_TO_GROW) {
			// Grows on the next update, not while the rain goes through the pasture's props.
			mSprite.scheduleUpdate();
		}
	}

	/** Grows once it has its water; returns whether a seedling became its tree. */
	@Override
	public boolean update(float deltaTime) {
		// Unscheduled first, so each scheduling gives exactly one update, whichever branch
		// follows.
		mSprite.unscheduleUpdate();
		if (mGrown || mWater < WATER_TO_GROW) {
			return false;
		}
		return grow();
	}

	/** Returns whether the plant grew on this sprite (a tree) rather than in its place. */
	private boolean grow() {
		PastureScene scene = mSprite.mScene;
		int priority = Sounds.getInstance().calculatePriority(mSprite, 40);
		Sounds.getInstance().playSoundRandom(Sounds.LIST_PLANTS_GROW, false, mSprite, 1.0f, 0.0f, priority);

		if (mPlantType == TYPE_APPLETREE || mPlantType == TYPE_PEARTREE) {
			// The tree stays on this sprite and sheep walk around it.
			mGrown = true;
			mSolid = true;
			onSpawn();
			return true;
		}

		MapGenerator map = scene.getMapGenerator();
		// The plant gets a new sprite, and this sprite is removed below, so this prop is finished
		// once grow returns.
		PropSprite sprite = new PropSprite(scene);
		ProtoProp plant;
		switch (mPlantType) {
		case TYPE_FLOWERS:
			plant = map.createPropFlower(sprite, mRandomValue);
			break;
		case TYPE_STRAWBERRIES:
			plant = map.createPropStrawberry(sprite, mRandomValue);
			break;
		// Every type other than flowers and strawberries, including unknown values, grows grass.
		default:
			plant = map.createPropGrass(sprite, mRandomValue);
			break;
		}
		// Set so that the plant saves the same random value it was made from.
		plant.setRandomValue(mRandomValue);

		// Taken before removeProp, so the plant spawns exactly on the seed's spot.
		float x = mSprite.mWorldPosition.x;
		float y = mSprite.mWorldPosition.y;
		scene.removeProp(mSprite);
		sprite.spawnAt(x, y, plant);
		scene.addProp(sprite);

		if (mPlantType == TYPE_GRASS) {
			scene.signManager.solveSign(23, x, y, 20f);
			scene.challengeController.addSuccess(2);
		} else if (mPlantType == TYPE_FLOWERS) {
			scene.challengeController.addSuccess(9);
		}
		// False because the plant lives on another sprite; the removed sprite must not be placed
		// again.
		return false;
	}

	@Override
	public void read(DataInputStream stream) throws IOException {
		super.read(stream);
		mPlantType = stream.readInt();
		mWater = stream.readFloat();
		mGrown = stream.readBoolean();
		// Only a grown tree blocks the sheep, so solidity follows the saved flag.
		mSolid = mGrown;
	}

	/** Sets the plant type the seed grows into. */
	public void setType(int type) {
		mPlantType = type;
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeInt(mPlantType);
		stream.writeFloat(mWater);
		stream.writeBoolean(mGrown);
	}
}
