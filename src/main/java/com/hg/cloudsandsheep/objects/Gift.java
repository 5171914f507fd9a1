package com.hg.cloudsandsheep.objects;

/** Gift parcel that appears on the pasture and gives its reward when opened. */
public class Gift extends AbstractItem {

	protected ItemGraphics mFrameSupply;
	/** The reward inside. */
	protected int mReward;

	public Gift(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}

	/** Sets the reward inside the parcel. */
	public void setReward(int reward) {
		mReward = reward;
	}

	@Override
	public short getType() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void onSpawn() {
		throw new UnsupportedOperationException("gap");
	}
}
