package com.hg.cloudsandsheep.shop;

import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.IOException;

/**
 * Quick-slot bar of the HUD: a row of QuickslotItems plus the shop access item, with slot
 * selection and the slide-in animation. Saved as block 16.
 */
public class QuickslotBar {

	public PastureScene mScene;
	public ShopFrameSupply mShopFrameSupply;
	public ItemGraphics mItemFrameSupply;

	public QuickslotBar(PastureScene scene, ShopFrameSupply shopFrameSupply, ItemGraphics itemFrameSupply) {
		mScene = scene;
		mShopFrameSupply = shopFrameSupply;
		mItemFrameSupply = itemFrameSupply;
	}

	public void init() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * The node holding the bar, added to the scene by the pasture.
	 */
	public CCNode getNode() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Puts the item into a free slot; returns false if there is none.
	 */
	public boolean addQuickslotItem(int itemId) {
		throw new UnsupportedOperationException("gap");
	}

	public ShopItem getShopAccessItem() {
		throw new UnsupportedOperationException("gap");
	}

	public void selectSlot(int slot) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Refreshes prices and buyable states of all slots.
	 */
	public void onChange() {
		throw new UnsupportedOperationException("gap");
	}

	public void animateIn(float delay, float duration) {
		throw new UnsupportedOperationException("gap");
	}

	public void updateOffsetY() {
		throw new UnsupportedOperationException("gap");
	}

	public void readBlock(byte[] data) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	public byte[] saveBlock() throws IOException {
		throw new UnsupportedOperationException("gap");
	}
}
