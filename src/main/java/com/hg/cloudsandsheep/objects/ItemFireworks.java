package com.hg.cloudsandsheep.objects;

import com.hg.cloudsandsheep.scenes.PastureScene;

/** Fireworks that launch rockets into the sky (shop id 48). */
public class ItemFireworks extends AbstractItem {

	protected PastureScene mScene;
	protected ItemGraphics mFrameSupply;

	public ItemFireworks(PastureScene scene, ItemGraphics frameSupply) {
		mScene = scene;
		mFrameSupply = frameSupply;
	}
}
