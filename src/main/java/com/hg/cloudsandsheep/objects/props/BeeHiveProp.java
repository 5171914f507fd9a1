package com.hg.cloudsandsheep.objects.props;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.specials.HiveBees;

/** Bee hive with its swarm (HiveBees); gives honey and is guarded by its bees. */
public class BeeHiveProp extends ProtoProp {

	protected ItemGraphics mFrameSupply;
	/** The hive's id in the scene. */
	protected int mHiveId;

	public BeeHiveProp(ItemGraphics frameSupply, PropSprite sprite) {
		super(sprite, true);
		mFrameSupply = frameSupply;
	}

	/** The swarm settles at this hive. */
	public void connectBees(HiveBees bees) {
		throw new UnsupportedOperationException("gap");
	}

	/** The swarm leaves this hive. */
	public void disconnectBees(HiveBees bees) {
		throw new UnsupportedOperationException("gap");
	}

	/** Offset of the hive entrance from the sprite's position. */
	public CGGeometry.CGPoint getAccessPoint() {
		throw new UnsupportedOperationException("gap");
	}

	public int getHiveId() {
		return mHiveId;
	}

	public PropSprite getSprite() {
		return mSprite;
	}

	/** Whether the bees guard the hive. */
	public boolean isProtectedByBees() {
		throw new UnsupportedOperationException("gap");
	}

	/** The bees bring the given amount of honey. */
	public void refill(float amount) {
		throw new UnsupportedOperationException("gap");
	}

	/** Calls the scared swarm back. */
	public void returnScaredBees() {
		throw new UnsupportedOperationException("gap");
	}

	public void setHiveId(int id) {
		mHiveId = id;
	}
}
