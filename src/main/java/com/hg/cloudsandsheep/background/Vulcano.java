package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;

/**
 * Volcano decoration of the scenario 10 background.
 */
public class Vulcano extends CCSprite {

	public Vulcano() {
	}
}
