/*
 * Plain sprite on one fixed volcano frame, set in the constructor.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;

/**
 * Volcano decoration of the scenario 10 background, standing in the back row.
 */
public class Vulcano extends CCSprite {

	public Vulcano() {
		initWithSpriteFrameName("bg4_vulcano.png");
	}
}
