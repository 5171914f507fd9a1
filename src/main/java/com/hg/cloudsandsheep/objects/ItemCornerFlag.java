package com.hg.cloudsandsheep.objects;

import com.hg.cloudsandsheep.scenes.PastureScene;

/** Corner flag of the soccer field, placed by the map generator. */
public class ItemCornerFlag extends AbstractItem {

	protected PastureScene mScene;
	protected ItemGraphics mFrameSupply;

	public ItemCornerFlag(PastureScene scene, ItemGraphics frameSupply) {
		mScene = scene;
		mFrameSupply = frameSupply;
	}
}
