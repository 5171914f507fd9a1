/*
 * A cocos2d sprite built from three children drawn in order: background (z 0), icon (z 1) and
 * price label (z 2). The children exist only after init, so displayWithItem calls init before
 * setItem, and setItem, setIconStyle and setCanBuy all depend on them. setIconStyle takes the
 * tile's size from the background frame and places the children relative to its centre.
 * updatePrice decides from the item's kind and the tile style whether the price shows. setCanBuy
 * and adjustBackgroundColor share mBackgroundState, so a change in affordability does not
 * overwrite the tint of the selected tile.
 */
package com.hg.cloudsandsheep.shop;

import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;

/**
 * Tile showing a shop item: background, icon and price, coloured by whether it can be bought.
 * Background states: 0 buyable, 1 selected, 2 not buyable. A tile without an item shows its
 * background only.
 */
public class ShopItemDisplay extends CCSprite {

	/** Tint of the icon in its normal state. */
	public static final CCTypes.ccColor3B COLOR_DEFAULT = new CCTypes.ccColor3B(255, 255, 255);
	/** Tint of the icon of an item that cannot be used now. */
	public static final CCTypes.ccColor3B COLOR_LOCKED = new CCTypes.ccColor3B(100, 100, 100);
	/** Tint of the background of the selected tile. */
	private static final CCTypes.ccColor3B COLOR_SELECTED = new CCTypes.ccColor3B(255, 210, 90);
	/**
	 * Colour of an affordable price; setCanBuy switches the label between this and
	 * COLOR_PRICE_TOO_HIGH.
	 */
	private static final CCTypes.ccColor3B COLOR_PRICE = new CCTypes.ccColor3B(90, 60, 0);
	/** A price above the player's stars is red. */
	private static final CCTypes.ccColor3B COLOR_PRICE_TOO_HIGH = new CCTypes.ccColor3B(220, 30, 30);

	private static final int PRICE_FONT_SIZE = 11;
	/** The icon sits this much above the middle of a small tile, over the price. */
	private static final float ICON_OFFSET_Y = 5.0f;

	/** The item shown, or null. */
	public ShopItem mItem;

	/**
	 * Source of the background frames for both tile styles; it must be set before init runs.
	 */
	private ShopFrameSupply mFrameSupply;
	private CCSprite mBackground;
	private CCSprite mItemSprite;
	private LabelTTF mPrice;
	/** The price the label shows; -1 before it shows one. */
	private int mShownPrice = -1;
	/**
	 * The style last set; updatePrice reads it to hide the price on big tiles.
	 */
	private int mIconStyle = ShopCategorySelect.ICON_STYLE_DEFAULT;
	/**
	 * The state last passed to adjustBackgroundColor; setCanBuy leaves the background alone while
	 * this is 1.
	 */
	private int mBackgroundState = 0;
	/**
	 * Stays true until the first setCanBuy call.
	 */
	private boolean mCanBuy = true;

	/**
	 * Only stores the frame supply; the children are created in init, so the tile is unusable
	 * until init has run.
	 */
	public ShopItemDisplay(ShopFrameSupply frameSupply) {
		mFrameSupply = frameSupply;
	}

	public static ShopItemDisplay displayWithItem(ShopItem item, ShopFrameSupply frameSupply) {
		ShopItemDisplay display = new ShopItemDisplay(frameSupply);
		display.init();
		// Must come after init, because setItem writes into the icon sprite and price label that
		// init creates.
		display.setItem(item);
		return display;
	}

	/**
	 * Builds the empty tile of the default style: the background, an icon without a frame and
	 * the price label.
	 */
	@Override
	public void init() {
		super.init();
		// A first frame so the sprite exists; the setIconStyle call at the end of init picks the
		// frame for the style and sets the sizes.
		mBackground = CCSprite.spriteWithSpriteFrame(mFrameSupply.getItemBackground());
		addChild(mBackground, 0);

		// An empty sprite that stays hidden until setItem gives it the item's icon frame.
		mItemSprite = CCNode.node(CCSprite.class);
		mItemSprite.setVisible(false);
		addChild(mItemSprite, 1);

		mPrice = LabelTTF.labelWithString("", Typeface.DEFAULT_BOLD, PRICE_FONT_SIZE, null);
		// Anchored at its bottom centre, so the y of 1 that setIconStyle gives it puts the text
		// just above the tile's lower edge.
		mPrice.setAnchorPoint(0.5f, 0.0f);
		mPrice.setColor(COLOR_PRICE);
		mPrice.setVisible(false);
		addChild(mPrice, 2);

		// Lays out the children and sets the tile's content size; without this call the tile has
		// no size.
		setIconStyle(ShopCategorySelect.ICON_STYLE_DEFAULT);
	}

	/**
	 * Shows the item, or no item for null.
	 */
	public void setItem(ShopItem item) {
		mItem = item;
		if (item == null) {
			// With both hidden only the background shows; a null mItem also makes setCanBuy tint
			// the icon with the default colour.
			mItemSprite.setVisible(false);
			mPrice.setVisible(false);
			return;
		}
		mItemSprite.setDisplayFrame(item.getIcon());
		mItemSprite.setVisible(true);
		// Also hides the price when the new item is a market item.
		updatePrice();
	}

	public CCSprite getItemSprite() {
		return mItemSprite;
	}

	public CCSprite getBackgroundSprite() {
		return mBackground;
	}

	public void adjustBackgroundColor(int state) {
		mBackgroundState = state;
		// Any state other than 0 or 1 falls to the locked grey, as 2 from setCanBuy does.
		switch (state) {
		case 0:
			mBackground.setColor(COLOR_DEFAULT);
			break;
		case 1:
			mBackground.setColor(COLOR_SELECTED);
			break;
		default:
			mBackground.setColor(COLOR_LOCKED);
			break;
		}
	}

	/**
	 * Colours the tile for whether the item can be bought now: the background (unless the tile
	 * is the selected one), the price, and the icon of an item not unlocked yet.
	 */
	public void setCanBuy(boolean canBuy) {
		mCanBuy = canBuy;
		if (mBackgroundState != 1) {
			adjustBackgroundColor(canBuy ? 0 : 2);
		}
		mPrice.setColor(canBuy ? COLOR_PRICE : COLOR_PRICE_TOO_HIGH);
		// The icon follows isAvailable rather than canBuy: an unavailable item turns grey, while
		// one that is only too expensive keeps a white icon and a red price.
		mItemSprite.setColor(mItem == null || mItem.isAvailable() ? COLOR_DEFAULT : COLOR_LOCKED);
	}

	/**
	 * Whether the last setCanBuy found the item buyable.
	 */
	public boolean isAffordable() {
		return mCanBuy;
	}

	/**
	 * Small tiles (50 x 60) show the price under the icon; big ones (75 x 75), the purchases',
	 * show the icon only.
	 */
	public void setIconStyle(int style) {
		mIconStyle = style;
		if (style == ShopCategorySelect.ICON_STYLE_BIG) {
			mBackground.setDisplayFrame(mFrameSupply.getItemBackgroundBig());
		} else {
			mBackground.setDisplayFrame(mFrameSupply.getItemBackground());
		}
		// The tile's content size follows the background frame, so switching style resizes the
		// tile, and every child is placed from this size.
		CGGeometry.CGSize size = mBackground.contentSize();
		setContentSize(size.width, size.height);
		mBackground.setPosition(size.width * 0.5f, size.height * 0.5f);
		if (style == ShopCategorySelect.ICON_STYLE_BIG) {
			mItemSprite.setPosition(size.width * 0.5f, size.height * 0.5f);
		} else {
			// For example, a 50 x 60 tile puts the icon at (25, 35) and the price at (25, 1).
			mItemSprite.setPosition(size.width * 0.5f, size.height * 0.5f + ICON_OFFSET_Y);
		}
		mPrice.setPosition(size.width * 0.5f, 1.0f);
		// A style change can show or hide the price.
		updatePrice();
	}

	/**
	 * Shows the item's current price in stars; a purchase, paid with money, and a big tile show
	 * none.
	 */
	public void updatePrice() {
		boolean shown = mItem != null && !(mItem instanceof ShopMarketItem)
				&& mIconStyle != ShopCategorySelect.ICON_STYLE_BIG;
		mPrice.setVisible(shown);
		// mShownPrice caches the text: with 120 already shown, another call while the price is
		// still 120 does not touch the label. The initial -1 makes sure the first price is
		// written.
		if (shown && mItem.getPrice() != mShownPrice) {
			mShownPrice = mItem.getPrice();
			mPrice.setString(Integer.toString(mShownPrice));
		}
	}
}
