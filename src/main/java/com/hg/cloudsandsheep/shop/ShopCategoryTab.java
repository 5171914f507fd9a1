/*
 * A sprite that switches between the active and inactive tab frames and carries the icon of its
 * category's first item, scaled to fit. setActive both changes the frame and calls
 * ShopGui.showCategory, so it depends on the gui's description labels, which ShopGui.init creates
 * before the category select.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;

/**
 * Tab of one shop category, drawn active in front of or inactive behind the others. It shows the
 * icon of the category's first item; activating it tells the shop which category is shown.
 */
public class ShopCategoryTab extends CCSprite {

	/** The icon fits into a square of this size on the tab. */
	private static final float ICON_SIZE = 40.0f;

	private ShopGui mGui;
	private ShopFrameSupply mFrameSupply;
	private int mCategory;

	public ShopCategoryTab(ShopGui gui, ShopFrameSupply frameSupply, int category) {
		mGui = gui;
		mFrameSupply = frameSupply;
		mCategory = category;
	}

	/**
	 * An inactive tab with the icon of the category's first item; the select only makes tabs for
	 * categories that have items.
	 */
	@Override
	public void init() {
		super.init();
		setDisplayFrame(mFrameSupply.getTabInactive());

		CCSprite icon = CCSprite.spriteWithSpriteFrame(
				ItemContainer.getInstance().getItemsFor(mCategory).get(0).c.getIcon());
		CGGeometry.CGSize iconSize = icon.contentSize();
		// Example: an 80 x 60 icon is scaled by 40 / 80 = 0.5; a 30 x 20 icon stays at 1, because
		// icons are never enlarged.
		icon.setScale(Math.min(1.0f, ICON_SIZE / Math.max(iconSize.width, iconSize.height)));
		// The icon is centred on the tab, in the tab's content coordinates.
		icon.setPosition(contentSize().width * 0.5f, contentSize().height * 0.5f);
		addChild(icon);
	}

	public void setActive() {
		setDisplayFrame(mFrameSupply.getTabActive());
		mGui.showCategory(mCategory);
	}

	public void setInactive() {
		// Only the frame changes here; the gui is not told.
		setDisplayFrame(mFrameSupply.getTabInactive());
	}
}
