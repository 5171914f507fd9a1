package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCTypes;

/**
 * Vertical colour gradient node of the given size, used for sky and grass.
 */
public class Gradient extends CCNode {

	public static Gradient gradientWithColor(CCTypes.ccColor4B top, CCTypes.ccColor4B bottom, float width, float height) {
		throw new UnsupportedOperationException("gap");
	}
}
