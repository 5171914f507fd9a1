package com.hg.cloudsandsheep.shop;

import com.hg.android.cocos2d.CCAction;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Shop action of the tornado (shop id 42), at a world position of the pasture.
 */
public class ActionTornado extends CCAction {

	private PastureScene mScene;
	private ItemGraphics mFrameSupply;
	private float mWorldX;
	private float mWorldY;

	public ActionTornado(PastureScene scene, ItemGraphics frameSupply, float worldX, float worldY) {
		mScene = scene;
		mFrameSupply = frameSupply;
		mWorldX = worldX;
		mWorldY = worldY;
	}
}
