package com.hg.cloudsandsheep.objects;

import com.hg.cloudsandsheep.scenes.PastureScene;

/** Soccer goal (index 0 left, 1 right) that counts the balls shot into it. */
public class ItemGoal extends AbstractItem {

	protected PastureScene mScene;
	protected ItemGraphics mFrameSupply;
	/** Which of the two goals this is. */
	protected int mIndex;

	public ItemGoal(PastureScene scene, ItemGraphics frameSupply, int index) {
		mScene = scene;
		mFrameSupply = frameSupply;
		mIndex = index;
	}
}
