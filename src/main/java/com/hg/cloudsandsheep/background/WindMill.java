package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Animated windmill of the scenario 9 background, built on the given body frame.
 */
public class WindMill extends CCSprite {

	private PastureScene mScene;
	private CCSpriteFrame mBodyFrame;
	private boolean mFlag;

	public WindMill(PastureScene scene, CCSpriteFrame bodyFrame, boolean flag) {
		mScene = scene;
		mBodyFrame = bodyFrame;
		mFlag = flag;
	}
}
