package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * An item of the item quickslot bar.
 */
public class QuickslotItem extends CCNode {

	static final float ITEM_DRAG_SCALE = 1.5f;
	private QuickslotBar mBar;
	private ShopFrameSupply mFrameSupply;
	private ShopItem mItem;
	private int mCost = -1;
	private ShopItemDisplay mItemDisplay;
	boolean mCanBuy = true;
	public int controlScheme = 0;

	/**
	 * Creates an item in a quickslot.
	 * 
	 * @param bar is the quickslot bar owning this item.
	 * @param itemId is the current id of the item to be set in the quickslot.
	 * @return the created item.
	 */
	public static QuickslotItem itemWithBar(QuickslotBar bar, int itemId) {
		QuickslotItem item = CCNode.node(QuickslotItem.class);
		item.mFrameSupply = bar.mShopFrameSupply;
		// With the top-right anchor, the display offset (-50, -60) in setupItem places it below
		// and left of the node's position.
		item.setAnchorPoint(1.0f, 1.0f);
		item.mBar = bar;
		item.mItem = ItemContainer.getInstance().getItemById(itemId);
		item.setupItem();

		return item;
	}

	private void payBill(int hp) {
		mBar.mScene.hud.subtractHappyPoints(hp);
		Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_BUY, false, null, 1f, 0.5f, 90);
	}

	/**
	 * The display is created only once and reused when the item changes. onChange at the end
	 * refreshes the cost and the buyable state.
	 */
	private void setupItem() {
		mItem.setSelected();

		if (mItemDisplay == null) {
			mItemDisplay = ShopItemDisplay.displayWithItem(mItem, mFrameSupply);
			mItemDisplay.setAnchorPoint(0, 0);
			mItemDisplay.setPosition(-50, -60);

			addChild(mItemDisplay);
		} else {
			mItemDisplay.setItem(mItem);
		}

		controlScheme = mItem.getControlSchemeType();
		mCost = mItem.getPrice();

		mItemDisplay.updatePrice();

		onChange();
	}

	/**
	 * Start the failed-to-activate blinking display.
	 */
	public void blinkFailActivate() {
		CCSprite bg = getBackground();
		// Stopping earlier actions keeps two tints from overlapping. The background flashes red
		// for 0.15 s and then returns to the locked colour.
		bg.stopAllActions();
		bg.runAction(
				CCActionInterval.CCSequence.actions(
						CCActionInterval.CCTintTo.actionWithDuration(CCActionInterval.CCTintTo.class, 0.15f, 255, 0, 0),
						CCActionInterval.CCTintTo.actionWithDuration(CCActionInterval.CCTintTo.class, 0.15f, ShopItemDisplay.COLOR_LOCKED.r, ShopItemDisplay.COLOR_LOCKED.g, ShopItemDisplay.COLOR_LOCKED.b)
						));
	}

	/**
	 * Start the failed-to-use blinking display.
	 */
	public void blinkFailUse() {

		// Just cancel all possible ongoing tasks...
		mItemDisplay.getItemSprite().stopAllActions();
		// Scale and colour are reset because a select pulse may have been stopped mid-step.
		mItemDisplay.getItemSprite().setScale(1.0f);
		mItemDisplay.getItemSprite().setColor(ShopItemDisplay.COLOR_DEFAULT);

		// ...and blink, nothing else...
		mItemDisplay.getItemSprite().runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCTintTo.actionWithDuration(CCActionInterval.CCTintTo.class, 0.15f, 255, 0, 0),
				CCActionInterval.CCTintTo.actionWithDuration(CCActionInterval.CCTintTo.class,
						0.15f,
						ShopItemDisplay.COLOR_DEFAULT.r,
						ShopItemDisplay.COLOR_DEFAULT.g,
						ShopItemDisplay.COLOR_DEFAULT.b)
				));
	}

	/**
	 * Gets item background sprite.
	 * 
	 * @return a item background sprite.
	 */
	public CCSprite getBackground() {
		return mItemDisplay.getBackgroundSprite();
	}

	/**
	 * Gets current quickslot item.
	 * 
	 * @return the current quick slotted item.
	 */
	public ShopItem getItem() {
		return mItem;
	}

	/**
	 * Gets current item id.
	 * 
	 * @return current item id.
	 */
	public int getItemId() {
		return mItem.getId();
	}

	/**
	 * Returns the item info object corresponding to the current item.
	 * 
	 * @return the item info object corresponding to the current item.
	 */
	public ItemContainer.CategoryInfo getItemInfo() {
		return mItem == null ? null : ItemContainer.getInstance().getInfo(mItem);
	}

	/**
	 * Gets current assigned scene.
	 * 
	 * @return the scene assigned to this quickslot item.
	 */
	public PastureScene getScene() {
		return mBar.mScene;
	}

	/**
	 * Updates the price of the current item and whether it can be bought.
	 */
	public void onChange() {
		mItem.onChange(mBar.mScene);

		mCost = mItem.getPrice();
		mItemDisplay.updatePrice();

		// The targetOn methods read this flag. It is as fresh as the last onChange, so it must be
		// called after the happy points or the availability change.
		mCanBuy = mCost <= mBar.mScene.hud.getHappyPoints() && mItem.isAvailable();
		mItemDisplay.setCanBuy(mCanBuy);
	}

	/**
	 * A new sprite is added to the scene at z-order 5. A passed-in sprite is reused with its
	 * actions stopped. Either way it is shown at 1.5x while dragged.
	 */
	public CCSprite prepareControlSprite(CCSprite item) {

		if (item == null) {
			item = CCSprite.spriteWithSpriteFrame(mItem.getIcon());
			mBar.mScene.addChild(item, 5);
		} else {
			item.stopAllActions();
			item.setDisplayFrame(mItem.getIcon());
		}

		item.setScale(ITEM_DRAG_SCALE);
		return item;
	}

	/**
	 * Selects the quickslot item.
	 */
	public void select() {

		mItemDisplay.getItemSprite().stopAllActions();
		// The scale is reset to 1 because the pulse below scales relatively.
		mItemDisplay.getItemSprite().setScale(1f);
		mItemDisplay.getItemSprite().setColor(255, 255, 255);

		// Pulse small...
		CCActionInterval.CCScaleBy action = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.15f, 1.15f);
		CCAction.CCRepeatForever pulse = CCAction.CCRepeatForever.actionWithAction(
				(CCAction.CCRepeatForever.class),
				CCActionInterval.CCSequence.actions(action, action.reverse(), action.reverse(), action)
				);
		mItemDisplay.getItemSprite().runAction(pulse);

		// Background state 1 marks the selected slot. unselect uses 0 for buyable and 2 for not
		// buyable.
		mItemDisplay.adjustBackgroundColor(1);
	}

	/**
	 * Sets current quickslot item id. Replaces the previous assigned item.
	 * 
	 * @param id is the identifier of the item.
	 */
	public void setItem(int id) {

		mItemDisplay.getItemSprite().stopAllActions();
		mItemDisplay.getItemSprite().setScale(1f);

		mItem = ItemContainer.getInstance().getItemById(id);
		// Both are recomputed by onChange through setupItem.
		mCanBuy = true;
		mCost = -1;

		setupItem();
	}

	/**
	 * Uses the current item on a point and pays for it on success.
	 * 
	 * @param dest is the target point.
	 * @return <code>true</code> if the item was used; <code>false</code> otherwise.
	 */
	public boolean targetOnArea(CGGeometry.CGPoint dest) {

		if (!mCanBuy) return false;

		// The cost is read before the item acts, so a price change caused by using it does not
		// alter the bill.
		int modHappyPoints = mCost;

		// Call game object of item
		if (mItem.targetArea(mBar.mScene, mBar.mItemFrameSupply, dest.x, dest.y)) {
			// Payment happens only after the item reports a successful use.
			payBill(modHappyPoints);
			return true;
		}
		return false;
	}

	/**
	 * Uses the current item on a sheep and pays for it on success.
	 * 
	 * @param selected is the target sheep.
	 * @return <code>true</code> if the item was used; <code>false</code> otherwise.
	 */
	public boolean targetOnSheep(Sheep selected) {

		if (!mCanBuy) return false;

		// The cost is captured before use, as in targetOnArea.
		int modHappyPoints = mCost;

		// Call game object of item
		if (mItem.targetSheep(mBar.mScene, mBar.mItemFrameSupply, selected)) {
			payBill(modHappyPoints);
			return true;
		}
		return false;
	}

	/**
	 * Unselects current item.
	 */
	public void unselect() {

		mItemDisplay.getItemSprite().stopAllActions();
		mItemDisplay.getItemSprite().setScale(1f);
		mItemDisplay.getItemSprite().setColor(255, 255, 255);

		if (mCanBuy) mItemDisplay.adjustBackgroundColor(0);
		else mItemDisplay.adjustBackgroundColor(2);

		mItemDisplay.setCanBuy(mCanBuy);
	}
}
