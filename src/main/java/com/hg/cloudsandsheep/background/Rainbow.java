/*
 * Plain sprite showing one fixed frame of the loaded sheet; the constructor sets that frame and
 * nothing more.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Rainbow decoration of the scenario 11 background, standing behind the back row.
 */
public class Rainbow extends CCSprite {

	public Rainbow(PastureScene scene) {
		initWithSpriteFrameName("bg5_rainbow.png");
	}
}
