/*
 * Builds and runs the shop panel node. init lays out the background, the buttons, the description
 * labels and the ShopCategorySelect, which reports back through setItem, showCategory and
 * onDoubleTapItem. openShop and closeShop add the node to the scene and remove it, and isOpen is
 * just whether the node has a parent. Touches are registered only while the node is on the scene;
 * every touch is claimed, but only the exit and OK buttons act, and only when a touch begins and
 * ends on the same one. A chosen item goes to the quick-slot bar's selected slot, and whether the
 * tutorial node exists is the tutorial's saved state.
 */
package com.hg.cloudsandsheep.shop;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.framework.FrameworkWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Shop overlay of the pasture: the category select with its item tiles, the detail part of the
 * selected item and the shop tutorial. It is a panel at the bottom of the screen; the category
 * tabs hang out of its left edge. The open shop is a child of the scene and takes every touch
 * that the category select leaves; the exit button closes it, the OK button (or a second tap on
 * the selected tile) takes the selected item into the selected quick slot. Purchases are asked
 * for at once. Saved as block 22 (the tutorial's progress).
 */
public class ShopGui extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	/** Height of the panel; the category select hangs its tabs from it. */
	private static final float SHOP_HEIGHT = 231.0f;
	/** Room left of the panel for the tabs, which reach 41 points out of its edge. */
	private static final float SHOP_PADDING_LEFT = 41.0f;
	/** The category select sits this far from the panel's left edge (ShopCategorySelect.init). */
	private static final float CATEGORY_OFFSET_X = 25.0f;
	/** Column at the panel's right edge holding the buttons. */
	private static final float BUTTON_COLUMN_WIDTH = 70.0f;
	/**
	 * The gap between the buttons and the panel's top and right edges.
	 */
	private static final float BUTTON_PADDING = 6.0f;
	/** The box with the selected item's name and description, under the item rows. */
	private static final float DESCRIPTION_OFFSET_Y = 25.0f;
	/**
	 * Example: the box's top is at 25 + 61 = 86, the name's top at 82 and the text's top at 64.
	 */
	private static final float DESCRIPTION_HEIGHT = 61.0f;
	private static final float DESCRIPTION_PADDING = 4.0f;
	private static final CCTypes.ccColor3B TEXT_COLOR = new CCTypes.ccColor3B(90, 60, 0);

	/** Above the HUD, the quick-slot bar and the buttons of the pasture. */
	private static final int Z_ORDER = 120;
	/** Before the HUD (-5) and the quick-slot bar, after the category select (-100). */
	private static final int TOUCH_PRIORITY = -90;

	public PastureScene mScene;
	/**
	 * The tab room plus the left safe inset, set by updatePosition; init takes the panel width
	 * from it.
	 */
	public float mShopPaddingLeft;
	/** Tooltips of the shop tutorial, or null once it is finished. */
	public ShopTutorialNode tutorialNode;

	private ShopFrameSupply mFrameSupply;
	/**
	 * The panel width, from the screen width minus the left padding and the right inset; it is
	 * fixed at init.
	 */
	private float mWidth;
	/**
	 * A separate node at z 1, so the select can place tabs in front of or behind the left edge.
	 */
	private CCNode mLeftPart;
	private ShopCategorySelect mCategorySelect;
	private CCNode mDescription;
	private LabelTTF mName;
	private LabelTTF mText;
	private CCSprite mButtonExit;
	private CCSprite mButtonOk;
	/** The item shown in the description box, or null. */
	private ItemContainer.CategoryInfo mInfo;
	/**
	 * The button under the touch when it began; a release counts only on the same button.
	 */
	private CCSprite mTouchedButton;

	public ShopGui(PastureScene scene, ShopFrameSupply frameSupply) {
		mScene = scene;
		mFrameSupply = frameSupply;
	}

	/**
	 * Builds the panel for the screen's width: background, buttons, description box, the
	 * category select with its tabs, and the tutorial.
	 */
	@Override
	public void init() {
		super.init();
		// updatePosition runs first because it sets mShopPaddingLeft, which the width below needs.
		updatePosition();
		CGGeometry.CGSize screen = mScene.getViewPortSize();
		// Example: a screen 480 wide with no insets gives a panel 480 - 41 = 439 wide.
		mWidth = screen.width - mShopPaddingLeft
				- FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.RIGHT.ordinal());

		// background: the edges at both ends, the middle stretched between them; the left edge is
		// in the left part, in front of the inactive tabs and behind the active one
		mLeftPart = CCNode.node(CCNode.class);
		addChild(mLeftPart, 1);
		CCSprite left = CCSprite.spriteWithSpriteFrame(mFrameSupply.getBackgroundEdge());
		float edgeWidth = left.contentSize().width;
		// One vertical scale, used for both edges.
		float scaleY = SHOP_HEIGHT / left.contentSize().height;
		left.setAnchorPoint(0, 0);
		// Mirrored with scaleX -1 around its left anchor, so placing it at edgeWidth puts the
		// visible part between 0 and edgeWidth.
		left.setScaleX(-1);
		left.setScaleY(scaleY);
		left.setPosition(edgeWidth, 0);
		mLeftPart.addChild(left, 0);
		CCSprite right = CCSprite.spriteWithSpriteFrame(mFrameSupply.getBackgroundEdge());
		right.setAnchorPoint(0, 0);
		right.setScaleY(scaleY);
		right.setPosition(mWidth - edgeWidth, 0);
		addChild(right, 0);
		CCSprite middle = CCSprite.spriteWithSpriteFrame(mFrameSupply.getBackgroundMiddle());
		middle.setAnchorPoint(0, 0);
		// Example: with edges 20 wide on a 439 panel, the middle covers 399 points starting at x
		// 20.
		middle.setScaleX((mWidth - 2 * edgeWidth) / middle.contentSize().width);
		middle.setScaleY(SHOP_HEIGHT / middle.contentSize().height);
		middle.setPosition(edgeWidth, 0);
		addChild(middle, 0);

		mButtonExit = CCSprite.spriteWithSpriteFrame(mFrameSupply.getButtonExit());
		mButtonExit.setAnchorPoint(1, 1);
		mButtonExit.setPosition(mWidth - BUTTON_PADDING, SHOP_HEIGHT - BUTTON_PADDING);
		addChild(mButtonExit, 4);

		// Example: 439 - 25 - 70 = 344 points for the item rows and the description box.
		float selectWidth = mWidth - CATEGORY_OFFSET_X - BUTTON_COLUMN_WIDTH;
		mDescription = CCNode.node(CCNode.class);
		addChild(mDescription, 3);
		mButtonOk = CCSprite.spriteWithSpriteFrame(mFrameSupply.getButtonOk());
		mButtonOk.setAnchorPoint(1, 0);
		mButtonOk.setPosition(mWidth - BUTTON_PADDING, DESCRIPTION_OFFSET_Y);
		// The OK button is a child of the description node, so hiding the box hides the button
		// too.
		mDescription.addChild(mButtonOk);
		mName = LabelTTF.labelWithString("", Typeface.DEFAULT_BOLD, 14, null);
		mName.setAnchorPoint(0, 1);
		mName.setColor(TEXT_COLOR);
		mName.setPosition(CATEGORY_OFFSET_X + DESCRIPTION_PADDING,
				DESCRIPTION_OFFSET_Y + DESCRIPTION_HEIGHT - DESCRIPTION_PADDING);
		mDescription.addChild(mName);
		// The text wraps at the select width minus the padding on both sides.
		mText = LabelTTF.labelWithString("", selectWidth - 2 * DESCRIPTION_PADDING, Paint.Align.LEFT,
				Typeface.DEFAULT, 11, null);
		mText.setAnchorPoint(0, 1);
		mText.setColor(TEXT_COLOR);
		mText.setPosition(CATEGORY_OFFSET_X + DESCRIPTION_PADDING,
				DESCRIPTION_OFFSET_Y + DESCRIPTION_HEIGHT - DESCRIPTION_PADDING - 18.0f);
		mDescription.addChild(mText);

		// the select puts its tabs into the left part and activates the first one (showCategory)
		mCategorySelect = new ShopCategorySelect(this, mFrameSupply, selectWidth);
		mCategorySelect.init();
		// At z 2, between the left part (1) and the description (3).
		addChild(mCategorySelect, 2);

		tutorialNode = ShopTutorialNode.nodeWithGui(this, mFrameSupply);
		// z 10 keeps the tutorial above everything else in the shop.
		addChild(tutorialNode, 10);
	}

	public ShopCategorySelect getCategorySelect() {
		return mCategorySelect;
	}

	/**
	 * The node holding the category tabs.
	 */
	public CCNode getLeftPart() {
		return mLeftPart;
	}

	public boolean isOpen() {
		// The shop is opened by adding it to the scene and closed by removing it, so having a
		// parent is the open flag.
		return parent() != null;
	}

	/**
	 * Puts the shop onto the pasture. It goes straight to its place: the category select works
	 * out its clipping from the shop's position when it enters.
	 */
	public void openShop() {
		if (isOpen()) {
			return;
		}
		updatePosition();
		// Adding the node calls onEnter, which registers the touch delegate.
		mScene.addChild(this, Z_ORDER);
	}

	private void closeShop() {
		// Removing the node calls onExit, which unregisters the touches; cleanup also stops its
		// actions.
		removeFromParentAndCleanup(true);
	}

	/**
	 * Opens the shop with the given item selected. A purchase that no category shows, or one this
	 * build leaves out (the offer wall without virtual currency), opens the purchases.
	 */
	public void startWithItem(ShopItem item) {
		if (item == null || item.info == null) {
			mCategorySelect.selectCategory(4);
			return;
		}
		// setItem needs a non-null info, which the check above ensures.
		mCategorySelect.setSelectedItem(item);
		setItem(item.info);
	}

	/**
	 * Shows the item in the description box; the OK button is dimmed while the item is locked.
	 */
	public void setItem(ItemContainer.CategoryInfo info) {
		mInfo = info;
		mName.setString(info.c.getName());
		mText.setString(info.c.getDescription());
		mButtonOk.setColor(info.c.isAvailable() ? ShopItemDisplay.COLOR_DEFAULT : ShopItemDisplay.COLOR_LOCKED);
		// Shown again because showCategory hides it.
		mButtonOk.setVisible(true);
	}

	/**
	 * A purchase is asked for at once; an unlocked item goes into the selected quick slot and the
	 * shop closes, which solves the shop sign. Locked items stay where they are.
	 */
	public void onDoubleTapItem(ItemContainer.CategoryInfo info) {
		ShopItem item = info.c;
		if (!item.isAvailable()) {
			return;
		}
		if (item instanceof ShopMarketItem) {
			((ShopMarketItem) item).requestPayment(mScene.getMain());
			return;
		}
		// This needs a selected quick slot; see QuickslotBar.setShopAccessItem.
		mScene.qBar.setShopAccessItem(item.getId());
		closeShop();
		// the task of the shop sign is done; it cheers in front of the view, where signs stand
		CGGeometry.CGPoint p = new CGGeometry.CGPoint();
		mScene.camera.sceneToWorld(0.5f * mScene.getViewPortSize().width, 10f, p);
		mScene.signManager.solveSign(SignManager.SIGN_ID_SHOP, p.x, p.y, 20f);
	}

	/**
	 * Called by the tab of the category that comes to the front: the description box empties,
	 * and the purchases, whose big tiles reach down over it, have none.
	 */
	void showCategory(int category) {
		mInfo = null;
		mName.setString("");
		mText.setString("");
		mButtonOk.setVisible(false);
		mDescription.setVisible(category != 4);
	}

	/**
	 * Keeps the panel right of the tabs and the left safe area, at the bottom of the screen.
	 */
	public void updatePosition() {
		mShopPaddingLeft = SHOP_PADDING_LEFT
				+ FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.LEFT.ordinal());
		// y 0 puts the panel at the bottom of the screen.
		setPosition(mShopPaddingLeft, 0);
	}

	public void setTutorialFinished() {
		// A second call finds null and does nothing.
		if (tutorialNode != null) {
			tutorialNode.removeFromParentAndCleanup(true);
			tutorialNode = null;
		}
	}

	/**
	 * A new pasture starts the tutorial again.
	 */
	public void resetTutorialValues() {
		setTutorialFinished();
		// Always a fresh node with no tooltips done.
		tutorialNode = ShopTutorialNode.nodeWithGui(this, mFrameSupply);
		addChild(tutorialNode, 10);
	}

	/**
	 * Reads what saveBlock wrote.
	 */
	public void readBlock(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// The layout is a boolean for a running tutorial, then an int of removed tooltips only
		// when it is true.
		if (in.readBoolean()) {
			resetTutorialValues();
			// The saved count goes into the fresh node right after it is created.
			tutorialNode.mRemoved = in.readInt();
		} else {
			setTutorialFinished();
		}
	}

	/**
	 * Whether the tutorial still runs, and then the tooltips done.
	 */
	public byte[] saveBlock() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBoolean(tutorialNode != null);
		if (tutorialNode != null) {
			out.writeInt(tutorialNode.mRemoved);
		}
		out.flush();
		return bytes.toByteArray();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// true swallows the touches it claims; the priority is set by TOUCH_PRIORITY.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, TOUCH_PRIORITY, true);
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	/**
	 * The open shop keeps every touch from the pasture; the buttons act when released on them.
	 */
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		mTouchedButton = getTouchedButton(touch);
		if (mTouchedButton != null) {
			HapticLayer.getInstance().playDefaultButton();
		}
		// Returns true for every touch, so nothing under the open shop gets touches that the
		// category select leaves.
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		CCSprite button = getTouchedButton(touch);
		// A touch must begin and end on the same button; one that leaves the button and ends back
		// on it still counts.
		if (button != null && button == mTouchedButton) {
			if (button == mButtonExit) {
				closeShop();
			} else if (mInfo != null) {
				onDoubleTapItem(mInfo);
			}
		}
		// Cleared so the next touch starts fresh.
		mTouchedButton = null;
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		mTouchedButton = null;
	}

	private CCSprite getTouchedButton(UITouch touch) {
		CGGeometry.CGPoint point = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		if (isOn(mButtonExit, point)) {
			return mButtonExit;
		}
		// A hidden OK button, or a box hidden for the purchases, cannot be hit.
		if (mButtonOk.visible() && mDescription.visible() && isOn(mButtonOk, point)) {
			return mButtonOk;
		}
		return null;
	}

	private static boolean isOn(CCSprite sprite, CGGeometry.CGPoint point) {
		// In the sprite's node space, anchor, position and scale are already taken into account,
		// so the test box is the sprite's content rectangle.
		CGGeometry.CGPoint local = sprite.convertToNodeSpace(point);
		CGGeometry.CGSize size = sprite.contentSize();
		return local.x >= 0 && local.y >= 0 && local.x <= size.width && local.y <= size.height;
	}
}
