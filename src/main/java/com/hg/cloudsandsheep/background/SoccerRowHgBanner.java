package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Banner of the middle row of the soccer scenario (12).
 */
public class SoccerRowHgBanner extends CCSprite {

	private PastureScene mScene;
	private boolean mIsShadow;

	public SoccerRowHgBanner(PastureScene scene, boolean isShadow) {
		mScene = scene;
		mIsShadow = isShadow;
	}
}
