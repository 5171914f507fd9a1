package com.hg.cloudsandsheep.shop;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

/**
 * Sprite frames of the shop interface, resolved through the shared frame cache on each call.
 */
public class ShopFrameSupply {

	private static CCSpriteFrame frame(String name) {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
	}

	public CCSpriteFrame getScrollArrowLeftActive() {
		return frame("shop_arrow_left_active.png");
	}

	public CCSpriteFrame getScrollArrowLeftInactive() {
		return frame("shop_arrow_left_inactive.png");
	}

	public CCSpriteFrame getScrollArrowRightActive() {
		return frame("shop_arrow_right_active.png");
	}

	public CCSpriteFrame getScrollArrowRightInactive() {
		return frame("shop_arrow_right_inactive.png");
	}

	/** The shade behind a scroll arrow, drawn towards the inside of the shop (mirrored on the right). */
	public CCSpriteFrame getShopArrowFade() {
		return frame("shop_arrow_fade.png");
	}
}
