package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;

/**
 * Bear decoration of the winter scenario (14) background.
 */
public class WinterBear extends CCSprite {

	public WinterBear() {
	}
}
