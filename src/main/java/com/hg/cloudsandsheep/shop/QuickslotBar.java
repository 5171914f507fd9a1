/*
 * Keeps a column of item slots at the screen's right edge and turns touches on them into selecting
 * a slot, opening the shop, or dragging an item onto the pasture. init places the node first and
 * then builds as many slots from the default list as fit below it; the node registers the bar for
 * touches only while it is on the running scene. Each touch runs through a small state machine:
 * ccTouchBegan claims a slot, ccTouchMoved chooses between tap and drag once the finger passes
 * DRAG_DISTANCE, and ccTouchEnded either taps the slot or applies the item through useItem. The
 * shop reads and replaces the item of the slot at mSelected, and saveBlock and readBlock store the
 * slots and the selection as a fixed sequence of ints.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.framework.FrameworkWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Quick-slot bar of the HUD: a column of QuickslotItems hanging at the right edge of the screen
 * under the HUD's star panel, as many as fit, first filled with the items of
 * SignManager.SLOT_DEFAULT_ITEM_LIST (locked ones grey until the player earns them). One slot is
 * the selected one, the shop access: the shop puts the item chosen there into it. A tap on a slot
 * selects it, a tap on the selected slot opens the shop at its item (once the shop is allowed).
 * Dragging a slot onto the pasture uses its item there, on the sheep under the finger for sheep
 * items; it is paid on success, and the first item used so unlocks the shop sign. Saved as
 * block 16.
 */
public class QuickslotBar implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	/** Size of a slot's tile; the tiles hang one below the other. */
	private static final float SLOT_WIDTH = 50.0f;
	/**
	 * The number of slots that fit comes from dividing the space below the top by this height, and
	 * the hit test divides by it to get the slot index.
	 */
	private static final float SLOT_HEIGHT = 60.0f;
	/** Room at the top of the screen for the HUD's star panel (35 high). */
	private static final float DISTANCE_TO_TOP = 38.0f;
	/**
	 * animateIn starts the bar one slot width plus this gap further right, just off its place, and
	 * slides it back.
	 */
	private static final float DISTANCE_TO_RIGHT = 2.0f;
	/** A touch that moves further from where it began drags the item out of its slot. */
	private static final float DRAG_DISTANCE = 10.0f;
	/** Before the HUD (-5), so the shop (-90) and its select (-100) come first. */
	private static final int TOUCH_PRIORITY = -10;

	/**
	 * The values of mTouchState; NONE means no touch is being tracked.
	 */
	private static final int TOUCH_NONE = 0;
	/** Down on a slot, not moved far yet: a tap when it ends. */
	private static final int TOUCH_TAP = 1;
	/**
	 * The item's icon follows the finger, and the item is used where the touch ends.
	 */
	private static final int TOUCH_DRAG = 2;
	/** The item could not be taken out; the rest of the touch is ignored. */
	private static final int TOUCH_REFUSED = 3;

	public PastureScene mScene;
	public ShopFrameSupply mShopFrameSupply;
	public ItemGraphics mItemFrameSupply;

	private CCNode mNode;
	/**
	 * The slots in order from top to bottom; a slot's index is its place in the save data and the
	 * value kept in mSelected.
	 */
	private ArrayList<QuickslotItem> mSlots = new ArrayList<QuickslotItem>();
	/** Index of the selected slot; -1 before one is selected. */
	private int mSelected = -1;

	private int mTouchState = TOUCH_NONE;
	/**
	 * The pointer id of the tracked touch, or -1 when there is none; while one finger is held,
	 * other fingers are refused.
	 */
	private int mTouchPointerId = -1;
	/**
	 * The slot the tracked touch began on; ccTouchMoved and ccTouchEnded read it.
	 */
	private int mTouchSlot = -1;
	/**
	 * The GL point where the tracked touch began, used to measure the drag distance.
	 */
	private CGGeometry.CGPoint mTouchStart = new CGGeometry.CGPoint();
	/** The item's icon following the finger while it is dragged. */
	private CCSprite mControlSprite;
	/**
	 * A reused buffer for the world point in useItem, so a drop creates no new point.
	 */
	private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();

	/**
	 * Only stores the references; init must run before the node or the slots are used.
	 */
	public QuickslotBar(PastureScene scene, ShopFrameSupply shopFrameSupply, ItemGraphics itemFrameSupply) {
		mScene = scene;
		mShopFrameSupply = shopFrameSupply;
		mItemFrameSupply = itemFrameSupply;
	}

	/**
	 * Builds the bar with as many slots as fit under the HUD. Its node takes the touches while it
	 * is on the running scene.
	 */
	public void init() {
		// An anonymous node, so the touch registration follows the node's time on the scene.
		mNode = new CCNode() {
			@Override
			public void onEnter() {
				super.onEnter();
				// With true the bar swallows the touches it claims, so delegates of later
				// priority, such as the HUD, don't get them.
				CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(QuickslotBar.this, TOUCH_PRIORITY, true);
			}

			@Override
			public void onExit() {
				// The delegate is removed before super.onExit, so no touch reaches a bar that has
				// left the scene.
				CCTouchDispatcher.sharedDispatcher().removeDelegate(QuickslotBar.this);
				super.onExit();
			}
		};
		mNode.init();
		// The node is positioned first because its y, the top of the column, decides how many
		// slots fit below it.
		updateOffsetY();

		// Example: a viewport 320 high with no ad puts y at 282, and 282 / 60 = 4.7, so there are
		// 4 slots unless the default list is shorter.
		int count = Math.min(SignManager.SLOT_DEFAULT_ITEM_LIST.length, (int) (mNode.position.y / SLOT_HEIGHT));
		for (int i = 0; i < count; i++) {
			QuickslotItem slot = QuickslotItem.itemWithBar(this, SignManager.SLOT_DEFAULT_ITEM_LIST[i]);
			// Slot i sits i tile heights below the node's origin; getTouchedSlot maps -y /
			// SLOT_HEIGHT back to i.
			slot.setPosition(0, -i * SLOT_HEIGHT);
			// Every slot starts unselected, and mSelected stays -1 until selectSlot or readBlock
			// picks one.
			slot.unselect();
			mNode.addChild(slot);
			mSlots.add(slot);
		}
	}

	/**
	 * The node holding the bar, added to the scene by the pasture.
	 */
	public CCNode getNode() {
		// Null until init has run.
		return mNode;
	}

	/**
	 * Puts the item into the bar, into the first slot whose item is still locked; returns false
	 * if every slot holds another item the player has. An item already in a slot stays there.
	 */
	public boolean addQuickslotItem(int itemId) {
		// First pass: an item that is already in the bar counts as added, so an item never shows
		// in two slots.
		for (QuickslotItem slot : mSlots) {
			if (slot.getItemId() == itemId) {
				return true;
			}
		}
		// Second pass: the first slot whose item the player has not unlocked is overwritten with
		// the new item.
		for (QuickslotItem slot : mSlots) {
			if (!slot.getItem().isAvailable()) {
				slot.setItem(itemId);
				return true;
			}
		}
		return false;
	}

	/**
	 * The item of the selected slot, which the shop replaces.
	 */
	public ShopItem getShopAccessItem() {
		// A slot must be selected; with mSelected at -1 the ArrayList get throws
		// IndexOutOfBoundsException.
		return mSlots.get(mSelected).getItem();
	}

	/**
	 * Puts the item chosen in the shop into the selected slot.
	 */
	void setShopAccessItem(int itemId) {
		// This has the same precondition as getShopAccessItem; select is called again so the slot
		// shows the new item as the selected one.
		QuickslotItem slot = mSlots.get(mSelected);
		slot.setItem(itemId);
		slot.select();
	}

	public void selectSlot(int slot) {
		// The old slot is unselected before the new one is marked, so at most one slot shows as
		// selected; slot must be a valid index.
		if (mSelected != -1) {
			mSlots.get(mSelected).unselect();
		}
		mSelected = slot;
		mSlots.get(slot).select();
	}

	/**
	 * Refreshes prices and buyable states of all slots.
	 */
	public void onChange() {
		for (QuickslotItem slot : mSlots) {
			slot.onChange();
		}
	}

	/**
	 * Slides the bar in from the right edge after the delay.
	 */
	public void animateIn(float delay, float duration) {
		float x = mNode.position.x;
		float y = mNode.position.y;
		// Stopping the running actions first keeps an earlier slide from moving the node away from
		// (x, y) after this one.
		mNode.stopAllActions();
		// Example: a bar at x 318 starts at 318 + 50 + 2 = 370 and moves back to 318.
		mNode.setPosition(x + SLOT_WIDTH + DISTANCE_TO_RIGHT, y);
		mNode.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, delay),
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, duration, x, y)));
	}

	/**
	 * Hangs the bar under the HUD at the right edge of the safe area; a right-aligned ad moves
	 * both down, as Hud.updatePosition does.
	 */
	public void updateOffsetY() {
		CGGeometry.CGSize screen = mScene.getViewPortSize();
		// y is the top of the column, 38 below the top of the screen.
		float y = screen.height - DISTANCE_TO_TOP;
		if (mScene.getAdAlignRight()) {
			// Example: a right-aligned ad 50 high moves the bar down 49 more.
			y -= mScene.getAdHeight() - 1;
		}
		// This stops a running animateIn, which would otherwise carry the node back to its old
		// place.
		mNode.stopAllActions();
		// The node's x is the right edge of the column, because the tiles lie to the left of the
		// origin.
		mNode.setPosition(screen.width - DISTANCE_TO_RIGHT
				- FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.RIGHT.ordinal()), y);
	}

	/**
	 * Reads what saveBlock wrote. A bar with fewer slots (a smaller screen) drops the rest.
	 */
	public void readBlock(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// count is the slot count of the bar that saved; every id is read, including ids past this
		// bar's slots, so the selected index that follows is read from the right place.
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			int itemId = in.readInt();
			if (i < mSlots.size()) {
				mSlots.get(i).setItem(itemId);
				// This clears any earlier selection mark; the saved selection is applied again
				// below.
				mSlots.get(i).unselect();
			}
		}
		int selected = in.readInt();
		// A saved -1, or an index beyond this bar's slots, selects nothing and leaves mSelected as
		// it was.
		if (selected >= 0 && selected < mSlots.size()) {
			selectSlot(selected);
		}
	}

	/**
	 * The number of slots, the item id of each, and the selected slot (-1 for none).
	 */
	public byte[] saveBlock() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The layout is an int count, then count ints of item ids, then an int selected index;
		// readBlock reads them in the same order.
		out.writeInt(mSlots.size());
		for (QuickslotItem slot : mSlots) {
			out.writeInt(slot.getItemId());
		}
		out.writeInt(mSelected);
		out.flush();
		return bytes.toByteArray();
	}

	// ---------- touches ----------

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// Only one finger is tracked at a time; while a touch is tracked, new touches are left to
		// other delegates.
		if (mTouchPointerId != -1) {
			return false;
		}
		// The point is converted to GL coordinates, with the origin at the bottom left like node
		// positions.
		CGGeometry.CGPoint point = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		int slot = getTouchedSlot(point);
		if (slot == -1) {
			return false;
		}
		mTouchPointerId = touch.getPointerID();
		mTouchSlot = slot;
		mTouchStart.set(point);
		mTouchState = TOUCH_TAP;
		// Returning true claims the touch, so its moves and its end come to this bar.
		return true;
	}

	/**
	 * Once the finger has moved off, the item follows it, near the screen edges scrolling the
	 * pasture; an item that cannot be bought blinks instead, and the HUD offers stars for one
	 * that is only too dear.
	 */
	@Override
	public void ccTouchMoved(UITouch touch) {
		CGGeometry.CGPoint point = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		// mTouchSlot was set in ccTouchBegan, and moves arrive only for touches claimed there.
		QuickslotItem slot = mSlots.get(mTouchSlot);
		if (mTouchState == TOUCH_TAP) {
			float dx = point.x - mTouchStart.x;
			float dy = point.y - mTouchStart.y;
			// Squared distances avoid a square root. Example: a move of (6, 8) is exactly 10 and
			// starts the drag; (6, 7) gives 85 < 100 and the touch stays a tap.
			if (dx * dx + dy * dy < DRAG_DISTANCE * DRAG_DISTANCE) {
				return;
			}
			// If the slot's mCanBuy is false the touch becomes TOUCH_REFUSED, and the rest of the
			// touch does nothing.
			if (slot.mCanBuy) {
				mControlSprite = slot.prepareControlSprite(null);
				mTouchState = TOUCH_DRAG;
			} else {
				slot.blinkFailActivate();
				// A locked item only blinks.
				if (slot.getItem().isAvailable()) {
					mScene.hud.startCannotBuyAnimation();
				}
				mTouchState = TOUCH_REFUSED;
			}
		}
		// This is checked again after the state change, so the first move past the threshold
		// already puts the sprite under the finger.
		if (mTouchState == TOUCH_DRAG) {
			mControlSprite.setPosition(point.x, point.y);
			mScene.touchScrollMove(point, false);
		}
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		CGGeometry.CGPoint point = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		QuickslotItem slot = mSlots.get(mTouchSlot);
		if (mTouchState == TOUCH_DRAG) {
			// The drag sprite and the scrolling end before the item is applied, whether or not the
			// use works.
			endDrag();
			if (!useItem(slot, point)) {
				slot.blinkFailUse();
			} else {
				mScene.signManager.unlockSign(SignManager.SIGN_ID_SHOP);
			}
		} else if (mTouchState == TOUCH_TAP) {
			// A refused touch falls through to endTouch with no action.
			tapSlot(mTouchSlot);
		}
		// Tracking is reset so the next touch can begin.
		endTouch();
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		// A cancelled touch never taps and never uses the item.
		if (mTouchState == TOUCH_DRAG) {
			endDrag();
		}
		endTouch();
	}

	/**
	 * The slot under the point (GL space), or -1.
	 */
	private int getTouchedSlot(CGGeometry.CGPoint point) {
		// In node space the origin is the top right of the column, so the slots cover x from -50
		// to 0 and y below 0.
		CGGeometry.CGPoint local = mNode.convertToNodeSpace(point);
		if (local.x < -SLOT_WIDTH || local.x > 0 || local.y > 0) {
			return -1;
		}
		// Example: a local y of -130 gives 130 / 60 = 2.16, so slot 2, the third tile; a point
		// below the last slot gives -1.
		int slot = (int) (-local.y / SLOT_HEIGHT);
		return slot < mSlots.size() ? slot : -1;
	}

	/**
	 * A tap on the selected slot opens the shop at its item, once the shop is allowed; a tap on
	 * another slot selects it.
	 */
	private void tapSlot(int index) {
		HapticLayer.getInstance().playDefaultButton();
		// Without the shop icon permission, a tap on the selected slot only selects it again.
		if (index == mSelected && mScene.flockPermissions.getPermissionShopIcon()) {
			ShopItem item = getShopAccessItem();
			// The category select is told the item before the shop opens and starts with it.
			mScene.shopGui.getCategorySelect().setOldSelectedItemAny(item.getId());
			mScene.shopGui.openShop();
			mScene.shopGui.startWithItem(item);
		} else {
			selectSlot(index);
		}
	}

	/**
	 * Uses the slot's item where it was dropped (scene point): sheep items on the sheep there,
	 * area items on the pasture ground, the whole-pasture items (5) anywhere.
	 */
	private boolean useItem(QuickslotItem slot, CGGeometry.CGPoint point) {
		switch (slot.controlScheme) {
		case 2:
		case 7:
			IInteractiveObject target = mScene.getBestInteractiveObject(point.x, point.y, false);
			// A drop that is not on a sheep fails and leaves the item as it was.
			return target instanceof Sheep && slot.targetOnSheep((Sheep) target);
		case 5:
			break;
		default:
			// For area items, a drop above the pasture's screen height fails.
			if (point.y > mScene.getPastureScreenHeight()) {
				return false;
			}
			break;
		}
		// The scene point is converted to world coordinates in the shared buffer; whole-pasture
		// items (5) also reach this line.
		mScene.camera.sceneToWorld(point.x, point.y, mPointBuf);
		return slot.targetOnArea(mPointBuf);
	}

	private void endDrag() {
		// Passing true also cleans up the sprite's actions.
		mControlSprite.removeFromParentAndCleanup(true);
		mControlSprite = null;
		mScene.touchScrollEnd();
	}

	private void endTouch() {
		mTouchState = TOUCH_NONE;
		mTouchPointerId = -1;
		mTouchSlot = -1;
	}
}
