package com.hg.cloudsandsheep.shop;

import com.hg.android.cocos2d.CCNode;

/**
 * Tooltips of the shop tutorial; each is removed once the player has done what it shows.
 */
public class ShopTutorialNode extends CCNode {

	public void removeTooltip(int tooltip) {
		throw new UnsupportedOperationException("gap");
	}
}
