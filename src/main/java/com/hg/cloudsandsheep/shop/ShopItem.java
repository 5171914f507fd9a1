/*
 * The abstract base of shop catalogue entries: subclasses fill the protected fields and override
 * the hooks. The getters expose id, price, unlock rule and control type, while name, description
 * and icon are looked up on each call in ItemContainer and the shared sprite frame cache. The
 * target hooks refuse by default, so an item applied the wrong way returns false and the caller
 * treats it as not used and not paid.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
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

	/**
	 * The id that the shop, the quick slots and their save data use for the item.
	 */
	protected int mId;
	protected int mPrice;
	/**
	 * Resource ids of the name and description, resolved through ItemContainer.getString.
	 */
	protected int mNameResId;
	protected int mDescResId;
	/**
	 * The name of the icon frame in the shared sprite frame cache.
	 */
	protected String mDefaultFrameName;
	/**
	 * How the item is applied: 2 to a sheep (7 to a sheep, placing a prop there), 1, 3 and 6 to
	 * an area (placed, sprayed, blown), 5 to the whole pasture at once, 4 bought in the market.
	 */
	protected int mControlType;
	/**
	 * What unlocks the item: 1 a level (mUnlockCounter its order), 2 the total of solved
	 * challenges, 5 and 6 a level scenario (mUnlockCounter its id); others come with the signs
	 * of the pasture (see ItemContainer.unlockDefaultItems).
	 */
	protected int mUnlockType;
	/**
	 * Read together with mUnlockType: a level's order for type 1, a scenario id for types 5 and 6.
	 */
	protected int mUnlockCounter;
	/** Whether the player has unlocked the item; the ItemContainer keeps it per pasture. */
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

	/**
	 * The item's name, in the language of the resources the ItemContainer was given.
	 */
	public String getName() {
		// Looked up on each call, so no text is stored in the item.
		return ItemContainer.getInstance().getString(mNameResId);
	}

	public String getDescription() {
		return ItemContainer.getInstance().getString(mDescResId);
	}

	/**
	 * The shop icon, from the loaded sprite sheets (the HUD's).
	 */
	public CCSpriteFrame getIcon() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(mDefaultFrameName);
	}

	/**
	 * Refreshes availability and price for the given pasture. Items whose price and
	 * availability depend on nothing but the unlock state keep them as they are.
	 */
	public void onChange(PastureScene scene) {
	}

	/**
	 * The item became the selected one of a quick slot. Items of fixed price keep nothing about
	 * it.
	 */
	public void setSelected() {
	}

	/**
	 * Uses the item at world position (x, y); returns whether it was used (and is paid). An item
	 * that is not used on an area refuses.
	 */
	public boolean targetArea(PastureScene scene, ItemGraphics graphics, float x, float y) {
		return false;
	}

	/**
	 * Uses the item on the sheep; returns whether it was used (and is paid). An item that is not
	 * used on a sheep refuses.
	 */
	public boolean targetSheep(PastureScene scene, ItemGraphics graphics, Sheep sheep) {
		return false;
	}

	/**
	 * Hands the item to the sheep as a slot machine prize; returns whether it was given. Only
	 * the items that say how they come out of the machine can be won.
	 */
	public boolean triggerBySlotMachine(PastureScene scene, ItemGraphics graphics, Sheep sheep, ItemSlotMachine slotMachine) {
		return false;
	}
}
