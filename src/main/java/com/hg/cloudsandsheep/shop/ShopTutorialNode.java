/*
 * A cocos2d node that starts hidden and, once entered, runs update every frame. update asks the
 * shop's ShopCategorySelect for the target of the first tooltip still open and moves the node
 * there in mGui's node space. removeTooltip records each finished tooltip as a bit in mRemoved,
 * which the shop saves and restores. Once both bits are set it calls mGui.setTutorialFinished.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;

/**
 * Tooltips of the shop tutorial; each is removed once the player has done what it shows. A
 * bouncing arrow points at the target of the first tooltip still open: tooltip 1 at the tab of
 * another category, tooltip 2 at an item the player can take. When both are done, the shop
 * drops the tutorial.
 */
public class ShopTutorialNode extends CCNode {

	/**
	 * These values serve as bit positions in mRemoved: tooltip 1 is bit value 2 and tooltip 2 is
	 * bit value 4.
	 */
	static final int TOOLTIP_CATEGORY = 1;
	static final int TOOLTIP_ITEM = 2;
	/** The tooltips in the order they are shown. */
	private static final int[] TOOLTIPS = { TOOLTIP_CATEGORY, TOOLTIP_ITEM };
	/**
	 * 2 | 4 = 6; removeTooltip compares mRemoved with this value exactly.
	 */
	private static final int ALL_REMOVED = (1 << TOOLTIP_CATEGORY) | (1 << TOOLTIP_ITEM);

	private static final float BOUNCE_HEIGHT = 8.0f;
	/**
	 * Seconds per half bounce, so one up-and-down cycle of 8 points takes 0.6 s.
	 */
	private static final float BOUNCE_TIME = 0.3f;

	/** Bit (1 << tooltip) of each tooltip the player has done; saved with the shop. */
	int mRemoved = 0;

	private ShopGui mGui;
	private CCSprite mArrow;
	/**
	 * A buffer filled by the category select on every update, so no point is allocated per frame.
	 */
	private CGGeometry.CGPoint mPoint = new CGGeometry.CGPoint();

	static ShopTutorialNode nodeWithGui(ShopGui gui, ShopFrameSupply frameSupply) {
		ShopTutorialNode node = CCNode.node(ShopTutorialNode.class);
		node.mGui = gui;
		node.mArrow = CCSprite.spriteWithSpriteFrame(frameSupply.getTutorialArrow());
		// the tip of the arrow is at the node's position
		node.mArrow.setAnchorPoint(0.5f, 0.0f);
		node.addChild(node.mArrow);
		// Stays hidden until the first update finds a target.
		node.setVisible(false);
		return node;
	}

	/**
	 * The shop cleans its children up when it closes, so the bounce starts again each time it
	 * opens.
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdate();
		// Stopping earlier actions keeps repeated entries from stacking bounces, and resetting the
		// position makes each bounce start from the node's own point.
		mArrow.stopAllActions();
		mArrow.setPosition(0, 0);
		CCActionInterval.CCMoveBy up = CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, BOUNCE_TIME, 0, BOUNCE_HEIGHT);
		mArrow.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCSequence.actions(up, up.reverse())));
	}

	@Override
	public void onExit() {
		// No updates run while the node is off the scene; onEnter schedules them again.
		unscheduleUpdate();
		super.onExit();
	}

	public void removeTooltip(int tooltip) {
		// Removing a tooltip twice sets the same bit again, so the mask does not change. Every
		// call made while both bits are set calls setTutorialFinished.
		mRemoved |= 1 << tooltip;
		if (mRemoved == ALL_REMOVED) {
			mGui.setTutorialFinished();
		}
	}

	/**
	 * Follows the target of the first open tooltip that has one (the items scroll); hidden when
	 * none has.
	 */
	@Override
	public void update(float dt) {
		ShopCategorySelect select = mGui.getCategorySelect();
		for (int tooltip : TOOLTIPS) {
			if ((mRemoved & (1 << tooltip)) != 0) {
				continue;
			}
			if (tooltip == TOOLTIP_CATEGORY) {
				// The category target is tried first; if it has none, the loop moves on to the
				// item tooltip.
				select.getPositionOfFirstValidCategory(mPoint);
			} else {
				select.getPositionOfFirstValidItem(mPoint);
			}
			// An infinite x means the select found no such target, and the next open tooltip is
			// tried.
			if (!Float.isInfinite(mPoint.x)) {
				setPosition(mGui.convertToNodeSpace(mPoint));
				setVisible(true);
				return;
			}
		}
		setVisible(false);
	}
}
