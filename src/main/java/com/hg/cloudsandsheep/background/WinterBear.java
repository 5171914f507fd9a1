/*
 * Plain sprite on one fixed frame of the loaded sheet; the constructor only sets that frame.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;

/**
 * Bear decoration of the winter scenario (14) background, in the middle row. The row places a
 * plain sprite of the same frame as its shadow.
 */
public class WinterBear extends CCSprite {

	public WinterBear() {
		initWithSpriteFrameName("bg8_l2_4.png");
	}
}
