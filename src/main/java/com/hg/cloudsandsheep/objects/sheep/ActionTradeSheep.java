package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.scenes.PastureScene;

/** Shop action that trades a sheep away (TradeSheep, shop id 26). */
public class ActionTradeSheep extends CCAction {

	protected PastureScene mScene;
	protected ItemGraphics mFrameSupply;
	/** The sheep traded away. */
	protected Sheep mSheep;

	public ActionTradeSheep(PastureScene scene, ItemGraphics frameSupply, Sheep sheep) {
		super();
		mScene = scene;
		mFrameSupply = frameSupply;
		mSheep = sheep;
	}

	@Override
	public boolean isDone() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void startWithTarget(NSObject target) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void step(float dt) {
		throw new UnsupportedOperationException("gap");
	}
}
