package com.hg.cloudsandsheep.shop;

import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.IOException;

/**
 * Shop overlay of the pasture: the category select with its item tiles, the detail part of the
 * selected item and the shop tutorial. Saved as block 22.
 */
public class ShopGui extends CCNode {

	public PastureScene mScene;
	public float mShopPaddingLeft;
	/** Tooltips of the shop tutorial, or null once it is finished. */
	public ShopTutorialNode tutorialNode;

	private ShopFrameSupply mFrameSupply;

	public ShopGui(PastureScene scene, ShopFrameSupply frameSupply) {
		mScene = scene;
		mFrameSupply = frameSupply;
	}

	public ShopCategorySelect getCategorySelect() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * The node holding the category tabs.
	 */
	public CCNode getLeftPart() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean isOpen() {
		throw new UnsupportedOperationException("gap");
	}

	public void openShop() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Opens the shop with the given item selected.
	 */
	public void startWithItem(ShopItem item) {
		throw new UnsupportedOperationException("gap");
	}

	public void setItem(ItemContainer.CategoryInfo info) {
		throw new UnsupportedOperationException("gap");
	}

	public void onDoubleTapItem(ItemContainer.CategoryInfo info) {
		throw new UnsupportedOperationException("gap");
	}

	public void updatePosition() {
		throw new UnsupportedOperationException("gap");
	}

	public void setTutorialFinished() {
		throw new UnsupportedOperationException("gap");
	}

	public void resetTutorialValues() {
		throw new UnsupportedOperationException("gap");
	}

	public void readBlock(byte[] data) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	public byte[] saveBlock() throws IOException {
		throw new UnsupportedOperationException("gap");
	}
}
