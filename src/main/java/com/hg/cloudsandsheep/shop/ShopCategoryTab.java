package com.hg.cloudsandsheep.shop;

import com.hg.android.cocos2d.CCSprite;

/**
 * Tab of one shop category, drawn active in front of or inactive behind the others.
 */
public class ShopCategoryTab extends CCSprite {

	private ShopGui mGui;
	private ShopFrameSupply mFrameSupply;
	private int mCategory;

	public ShopCategoryTab(ShopGui gui, ShopFrameSupply frameSupply, int category) {
		mGui = gui;
		mFrameSupply = frameSupply;
		mCategory = category;
	}

	public void setActive() {
		throw new UnsupportedOperationException("gap");
	}

	public void setInactive() {
		throw new UnsupportedOperationException("gap");
	}
}
