package com.hg.cloudsandsheep.shop;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes;

/**
 * Tile showing a shop item: background, icon and price, coloured by whether it can be bought.
 * Background states: 0 buyable, 1 selected, 2 not buyable.
 */
public class ShopItemDisplay extends CCSprite {

	/** Tint of the icon in its normal state. */
	public static final CCTypes.ccColor3B COLOR_DEFAULT = new CCTypes.ccColor3B(255, 255, 255);
	/** Tint of the icon of an item that cannot be used now. */
	public static final CCTypes.ccColor3B COLOR_LOCKED = new CCTypes.ccColor3B(100, 100, 100);

	/** The item shown, or null. */
	public ShopItem mItem;

	private ShopFrameSupply mFrameSupply;

	public ShopItemDisplay(ShopFrameSupply frameSupply) {
		mFrameSupply = frameSupply;
	}

	public static ShopItemDisplay displayWithItem(ShopItem item, ShopFrameSupply frameSupply) {
		throw new UnsupportedOperationException("gap");
	}

	public void setItem(ShopItem item) {
		throw new UnsupportedOperationException("gap");
	}

	public CCSprite getItemSprite() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSprite getBackgroundSprite() {
		throw new UnsupportedOperationException("gap");
	}

	public void adjustBackgroundColor(int state) {
		throw new UnsupportedOperationException("gap");
	}

	public void setCanBuy(boolean canBuy) {
		throw new UnsupportedOperationException("gap");
	}

	public boolean isAffordable() {
		throw new UnsupportedOperationException("gap");
	}

	public void setIconStyle(int style) {
		throw new UnsupportedOperationException("gap");
	}

	public void updatePrice() {
		throw new UnsupportedOperationException("gap");
	}
}
