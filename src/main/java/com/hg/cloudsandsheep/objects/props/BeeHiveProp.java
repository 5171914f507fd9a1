/*
 * Ties a hive prop to its bee groups and to the scene. onSpawn registers the hive and, for a hive
 * without an id, spawns two bee groups tagged with its id. The groups connect and disconnect
 * themselves, bring honey through refill and end their outings through returnScaredBees. consume
 * and onTouchTap each send a swarm out and raise mScaredSwarms, which leaves the hive unguarded
 * until that many swarms have come back. The id, honey and swarm count are what gets saved.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.objects.specials.HiveBees;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Bee hive of the shop (id 47). A new hive gets its id from the scene and sends out its bees,
 * which fetch nectar from the flowers and bring it home as honey. The sheep eat the honey; while
 * the bees guard the hive, the sheep that eats gets stung and a swarm chases it for a while. A
 * tap on the hive scares a swarm out; while a swarm is out, the honey is free to harvest.
 */
public class BeeHiveProp extends ProtoProp {

	/** Bee groups a new hive sends out. */
	private static final int BEE_GROUPS = 2;
	/** Honey of a new hive, and the most it holds. */
	private static final float HONEY_START = 50f;
	private static final float HONEY_MAX = 100f;
	/** Honey that a sated bee group brings. */
	private static final float HONEY_PER_DELIVERY = 20f;
	/** Honey a sheep eats per second. */
	private static final float HONEY_PER_BITE = 20f;
	/** Seconds an angry swarm chases a sheep, and a scared swarm stays away. */
	private static final float ANGRY_TIME = 5f;
	private static final float SCARED_TIME = 8f;

	/** The hive's entrance, from the bottom middle of the sprite. */
	private static final CGGeometry.CGPoint ACCESS_POINT = CGGeometry.CGPointMake(-8f, 12f);

	/** The hive's id in the scene; 0 until the scene gives it one. */
	protected int mHiveId;
	protected float mHoney = HONEY_START;
	/** The bee groups that live here. */
	protected ArrayList<HiveBees> mBees = new ArrayList<HiveBees>();
	/** Swarms out, scared or chasing a sheep. */
	protected int mScaredSwarms = 0;

	public BeeHiveProp(ItemGraphics frameSupply, PropSprite sprite) {
		super(sprite, true);
		setDefaultFrame(frameSupply.getBeeHive());
	}

	@Override
	public int getType() {
		return 24;
	}

	/** Registers the hive with the scene; a new hive sends its bees out. */
	@Override
	public void onSpawn() {
		super.onSpawn();
		// This is read before the scene registration, so a hive restored with a positive id does
		// not spawn a second set of bees.
		boolean isNew = mHiveId <= 0;
		mSprite.mScene.addBeeHive(mSprite);
		if (isNew) {
			for (int i = 0; i < BEE_GROUPS; i++) {
				spawnBees();
			}
		}
	}

	private HiveBees spawnBees() {
		// The bees start at the entrance's x offset but at the hive's own y; ACCESS_POINT.y is not
		// used here.
		HiveBees bees = mSprite.mScene.spawnHiveBees(mSprite.mWorldPosition.x + ACCESS_POINT.x, mSprite.mWorldPosition.y);
		bees.setHiveId(mHiveId);
		return bees;
	}

	/** The swarm settles at this hive. */
	public void connectBees(HiveBees bees) {
		if (!mBees.contains(bees)) {
			mBees.add(bees);
		}
	}

	/** The swarm leaves this hive. */
	public void disconnectBees(HiveBees bees) {
		mBees.remove(bees);
	}

	/** Offset of the hive entrance from the sprite's position. */
	public CGGeometry.CGPoint getAccessPoint() {
		return ACCESS_POINT;
	}

	@Override
	public float getFoodSupply() {
		return mHoney;
	}

	public int getHiveId() {
		return mHiveId;
	}

	public PropSprite getSprite() {
		return mSprite;
	}

	/** Whether the bees guard the hive: it has bees, and none of its swarms is out. */
	public boolean isProtectedByBees() {
		return !mBees.isEmpty() && mScaredSwarms == 0;
	}

	/** A sheep eats honey for the given seconds; the guarding bees sting the one nearest the hive. */
	@Override
	public void consume(float amount) {
		// Honey never drops below zero: 50 honey eaten for 0.5 seconds leaves 40, and eaten for 3
		// seconds leaves 0.
		mHoney = Math.max(0, mHoney - amount * HONEY_PER_BITE);
		if (isProtectedByBees()) {
			Sheep eater = null;
			float best = Float.MAX_VALUE;
			// The sheep nearest the hive by squared distance is taken as the eater. With no sheep
			// in the list nobody is stung, but the honey is still taken.
			for (Sheep sheep : mSprite.mScene.getSheepList()) {
				float dx = sheep.getWorldPosition().x - mSprite.mWorldPosition.x;
				float dy = sheep.getWorldPosition().y - mSprite.mWorldPosition.y;
				if (dx * dx + dy * dy < best) {
					best = dx * dx + dy * dy;
					eater = sheep;
				}
			}
			if (eater != null) {
				eater.inflictWithBees(mSprite);
				// Counting the swarm before it leaves makes the hive unguarded at once, so further
				// bites go unstung until a swarm returns.
				mScaredSwarms++;
				spawnBees().attachToSheep(eater, ANGRY_TIME);
				Sounds.getInstance().playSoundRandom(Sounds.LIST_BEE_SWARM, false, mSprite, 1f, 0f, 60);
			}
		}
	}

	/** A tap scares a swarm out of a guarded hive; the tap is not taken. */
	@Override
	public boolean onTouchTap(float x, float y) {
		if (isProtectedByBees()) {
			mScaredSwarms++;
			spawnBees().transformToBigGroup(SCARED_TIME);
			Sounds.getInstance().playSoundRandom(Sounds.LIST_BEE_SWARM, false, mSprite, 1f, 0f, 60);
		}
		return false;
	}

	/** The bees bring the given amount of nectar (1 for a sated group) as honey. */
	public void refill(float amount) {
		// Honey is capped at HONEY_MAX: 90 honey plus one delivery of 20 stays at 100.
		mHoney = Math.min(HONEY_MAX, mHoney + amount * HONEY_PER_DELIVERY);
	}

	/** A swarm is back home. */
	public void returnScaredBees() {
		// The count is clamped at zero, because a negative count would also fail the guard check
		// and keep the hive unguarded.
		mScaredSwarms = Math.max(0, mScaredSwarms - 1);
	}

	public void setHiveId(int id) {
		mHiveId = id;
	}

	/** The hive leaves the scene's hives when a tornado carries it away; its bees get lost. */
	@Override
	public void strikeByTornado() {
		if (mCanBeStruckByTornado) {
			mSprite.mScene.removeBeeHiveById(mHiveId);
		}
		super.strikeByTornado();
	}

	@Override
	public void read(DataInputStream stream) throws IOException {
		// The fields are read in the same order that write puts them, so changing one side means
		// changing the other.
		mHiveId = stream.readInt();
		mHoney = stream.readFloat();
		mScaredSwarms = stream.readInt();
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeInt(mHiveId);
		stream.writeFloat(mHoney);
		stream.writeInt(mScaredSwarms);
	}
}
