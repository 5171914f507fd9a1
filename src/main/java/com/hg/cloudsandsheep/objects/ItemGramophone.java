package com.hg.cloudsandsheep.objects;

import com.hg.cloudsandsheep.scenes.PastureScene;

/** Gramophone that makes the sheep dance while it plays (shop id 13). */
public class ItemGramophone extends AbstractItem {

	protected PastureScene mScene;
	protected ItemGraphics mFrameSupply;

	public ItemGramophone(PastureScene scene, ItemGraphics frameSupply) {
		mScene = scene;
		mFrameSupply = frameSupply;
	}

	/** Whether the record is playing. */
	public boolean isPlaying() {
		throw new UnsupportedOperationException("gap");
	}
}
