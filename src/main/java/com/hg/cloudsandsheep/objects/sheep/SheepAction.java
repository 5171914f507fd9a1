package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;

/** Action playing a sheep animation on all the parts of a sheep at once. */
public class SheepAction extends CCAction {

	protected Sheep mSheep;
	protected CCSprite mTail;
	protected CCSprite mHead;
	protected CCSprite mHeadFx;
	protected CCSprite mEyes;
	protected SheepGraphics.SheepAnimation mAnimation;

	public SheepAction() {
		super();
	}

	/** Sets the animation whose per-part action lists are played. */
	public void setActionLists(SheepGraphics.SheepAnimation animation) {
		mAnimation = animation;
	}

	/** Sets the sprites the action drives. */
	public void setNodes(Sheep body, CCSprite tail, CCSprite head, CCSprite headFx, CCSprite eyes) {
		mSheep = body;
		mTail = tail;
		mHead = head;
		mHeadFx = headFx;
		mEyes = eyes;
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
