package com.hg.cloudsandsheep.objects;

import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;

/** Tombstone of a dead sheep; the sheep can be brought back from it. */
public class ItemTombStone extends AbstractItem {

	protected PastureScene mScene;
	protected ItemGraphics mFrameSupply;
	/** The dead sheep. */
	protected Sheep mSheep;
	protected float mX;
	protected float mY;

	public ItemTombStone(PastureScene scene, ItemGraphics frameSupply, Sheep sheep, float x, float y) {
		mScene = scene;
		mFrameSupply = frameSupply;
		mSheep = sheep;
		mX = x;
		mY = y;
	}

	/** The sprite hosting the stone. */
	public IPastureObject getSprite() {
		return mSprite;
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
