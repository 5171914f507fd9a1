package com.hg.cloudsandsheep.objects;

import com.hg.cloudsandsheep.scenes.PastureScene;

/** Campfire that warms the sheep around it (shop id 9). */
public class ItemCampfire extends AbstractItem {

	protected PastureScene mScene;
	protected ItemGraphics mFrameSupply;

	public ItemCampfire(PastureScene scene, ItemGraphics frameSupply) {
		mScene = scene;
		mFrameSupply = frameSupply;
	}
}
