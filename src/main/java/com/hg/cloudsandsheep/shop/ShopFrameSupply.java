/*
 * Gives each shop sprite frame a getter, so callers don't spell out file names. Every getter looks
 * its name up in the shared sprite frame cache at call time, so the frames must already be loaded
 * there when the shop is built; this object keeps no frames of its own.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

/**
 * Sprite frames of the shop interface, resolved through the shared frame cache on each call.
 */
public class ShopFrameSupply {

	private static CCSpriteFrame frame(String name) {
		// Looked up on every call; the cache returns whatever frame is stored under the name at
		// that moment.
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
	}

	/**
	 * The active and inactive frames of the two scroll arrows.
	 */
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

	/** Background of an item tile of the shop and the quick-slot bar (50 x 60). */
	public CCSpriteFrame getItemBackground() {
		return frame("shop_item_bg.png");
	}

	/** Background of a big item tile, the purchases' (75 x 75). */
	public CCSpriteFrame getItemBackgroundBig() {
		return frame("shop_item_bg_big.png");
	}

	/** Tab of the shown category (55 x 54). */
	public CCSpriteFrame getTabActive() {
		return frame("shop_tab_active.png");
	}

	/** Tab of a category behind the shown one. */
	public CCSpriteFrame getTabInactive() {
		return frame("shop_tab_inactive.png");
	}

	/** Left and right edge of the shop's panel (mirrored on the left). */
	public CCSpriteFrame getBackgroundEdge() {
		return frame("shop_bg3.png");
	}

	/** Middle of the shop's panel, stretched between the edges. */
	public CCSpriteFrame getBackgroundMiddle() {
		return frame("shop_bg2.png");
	}

	/**
	 * The exit button, placed by ShopGui at the top right of the panel.
	 */
	public CCSpriteFrame getButtonExit() {
		return frame("shop_button_exit.png");
	}

	/** Takes the chosen item into the quick slot. */
	public CCSpriteFrame getButtonOk() {
		return frame("shop_button_ok1.png");
	}

	/** Arrow of the shop tutorial, pointing down at what to tap. */
	public CCSpriteFrame getTutorialArrow() {
		return frame("shop_tutorial_arrow.png");
	}
}
