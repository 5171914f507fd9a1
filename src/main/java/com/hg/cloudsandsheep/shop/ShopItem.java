package com.hg.cloudsandsheep.shop;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemSlotMachine;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Entry of the shop catalogue: id, price, name and description texts, icon frame, unlock rule
 * and control type. Items used on the pasture override targetArea, items used on a sheep
 * targetSheep; items the slot machine can hand out override triggerBySlotMachine.
 */
public abstract class ShopItem {

	/** Category entry of this item in the ItemContainer. */
	public ItemContainer.CategoryInfo info;

	protected int mId;
	protected int mPrice;
	protected int mNameResId;
	protected int mDescResId;
	protected String mDefaultFrameName;
	/** How the item is applied: 2 to a sheep, 1 and 3 to an area. */
	protected int mControlType;
	protected int mUnlockType;
	protected int mUnlockCounter;
	protected boolean mAvailable;

	public int getId() {
		return mId;
	}

	public int getPrice() {
		return mPrice;
	}

	public int getControlSchemeType() {
		return mControlType;
	}

	public int getUnlockType() {
		return mUnlockType;
	}

	public int getUnlockCounter() {
		return mUnlockCounter;
	}

	public boolean isAvailable() {
		return mAvailable;
	}

	public CCSpriteFrame getIcon() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Refreshes availability and price for the given pasture.
	 */
	public void onChange(PastureScene scene) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * The item became the selected one of a quick slot.
	 */
	public void setSelected() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Uses the item at world position (x, y); returns whether it was used (and is paid).
	 */
	public boolean targetArea(PastureScene scene, ItemGraphics graphics, float x, float y) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Uses the item on the sheep; returns whether it was used (and is paid).
	 */
	public boolean targetSheep(PastureScene scene, ItemGraphics graphics, Sheep sheep) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Hands the item to the sheep as a slot machine prize; returns whether it was given.
	 */
	public boolean triggerBySlotMachine(PastureScene scene, ItemGraphics graphics, Sheep sheep, ItemSlotMachine slotMachine) {
		throw new UnsupportedOperationException("gap");
	}
}
