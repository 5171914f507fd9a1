package com.hg.cloudsandsheep.menu;

import com.hg.android.cocos2d.CCNode;

/**
 * One parallax row of the main-menu background, tiled from the given frames in an order drawn
 * from the seed. setOffset scrolls it.
 */
public class MenuBackgroundLayer extends CCNode {

	public static MenuBackgroundLayer createWithFrameNames(int seed, float width, float height, String... frameNames) {
		throw new UnsupportedOperationException("gap");
	}

	public void setOffset(float offset) {
		throw new UnsupportedOperationException("gap");
	}
}
