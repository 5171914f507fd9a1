package com.hg.cloudsandsheep.shop;

import com.hg.android.cocos2d.CCSpriteFrame;

/**
 * Sprite frames of the shop interface.
 */
public class ShopFrameSupply {

	public CCSpriteFrame getScrollArrowLeftActive() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getScrollArrowLeftInactive() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getScrollArrowRightActive() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getScrollArrowRightInactive() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getShopArrowFade() {
		throw new UnsupportedOperationException("gap");
	}
}
