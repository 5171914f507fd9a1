package com.hg.cloudsandsheep.objects;

import com.hg.cloudsandsheep.scenes.PastureScene;

/** Sign at the pasture edge showing the progress towards the next level. */
public class ItemLevelchangeSign extends AbstractItem {

	protected PastureScene mScene;
	protected ItemGraphics mFrameSupply;

	public ItemLevelchangeSign(PastureScene scene, ItemGraphics frameSupply) {
		mScene = scene;
		mFrameSupply = frameSupply;
	}

	/** Shows the level progress, 0 to 1. */
	public void setProgress(float progress) {
		throw new UnsupportedOperationException("gap");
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
