package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Rainbow decoration of the scenario 11 background.
 */
public class Rainbow extends CCSprite {

	private PastureScene mScene;

	public Rainbow(PastureScene scene) {
		mScene = scene;
	}
}
