/*
 * Checks the quick-slot bar in two ways: built by hand on a scene from Progression.pasture, and as
 * the running game holds it. The first test fills and selects slots, copies them into a second bar
 * through saveBlock and readBlock, and then sees a full bar refuse another item. The second drags
 * slot tiles with Host.drag and reads the HUD's stars and bubble, the scene's tag 99 action and
 * the shop sign to see which drags are refused or paid. The helpers reach tiles through the bar
 * node's children, so each child must be a QuickslotItem whose first child is its tile.
 */
package com.hg.cloudsandsheep.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.objects.ItemHost;
import com.hg.cloudsandsheep.player.Progression;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The quick-slot bar's rules: where items go, what a save keeps, which drags are refused. */
@RunWith(RobolectricTestRunner.class)
public class QuickslotBarTest {

	/**
	 * Shop item ids, the same ids that ItemContainerTest expects among the default unlocks.
	 */
	private static final int COOL_DRINK = 11;
	private static final int INJECTION = 15;
	private static final int FLOWER_SEEDS = 12;
	private static final int COFFEE = 10;
	private static final int GRASS_SEEDS = 14;
	private static final int TORNADO = 42;

	@Test
	public void anItemTakesTheFirstLockedSlotAndASaveKeepsSlotsAndSelection() throws Exception {
		ItemHost pasture = Progression.pasture();
		PastureScene scene = pasture.scene;
		QuickslotBar bar = new QuickslotBar(scene, new ShopFrameSupply(), pasture.graphics);
		bar.init();
		scene.qBar = bar;
		// a 320 high screen has room for four slots: the first four items of the tutorial
		assertEquals(4, bar.getNode().children().size());

		scene.flockPermissions.allowItem(INJECTION);
		scene.flockPermissions.allowItem(COFFEE);
		// Both calls return true. Coffee lands in slot 0 and the injection in slot 2, while slot 1
		// keeps the cool drink, as the loaded bar shows below.
		assertTrue(bar.addQuickslotItem(COFFEE));
		assertTrue(bar.addQuickslotItem(INJECTION));
		assertEquals(COFFEE, slot(bar, 0).getItemId());
		assertEquals(INJECTION, slot(bar, 2).getItemId());
		// The selected slot's item is the shop access item, which is why the loaded bar reports
		// the injection.
		bar.selectSlot(2);

		QuickslotBar loaded = new QuickslotBar(scene, new ShopFrameSupply(), pasture.graphics);
		loaded.init();
		// The second bar starts from init's defaults, so slots and selection that match after
		// readBlock can only have come from the block.
		loaded.readBlock(bar.saveBlock());
		assertEquals(COFFEE, slot(loaded, 0).getItemId());
		assertEquals(COOL_DRINK, slot(loaded, 1).getItemId());
		assertEquals(INJECTION, loaded.getShopAccessItem().getId());

		// with every slot usable there is no room for another item
		scene.flockPermissions.allowItem(COOL_DRINK);
		scene.flockPermissions.allowItem(FLOWER_SEEDS);
		// With cool drink and flower seeds allowed too, no slot of the four holds a locked item,
		// so grass seeds finds no place and the call returns false.
		assertFalse(loaded.addQuickslotItem(GRASS_SEEDS));
	}

	@Test
	public void lockedAndTooDearItemsStayInTheirSlotsAndOneDroppedInTheSkyIsNotPaid() {
		Host host = Host.start();
		PastureScene scene = ShopGuiTest.toPasture(host);
		QuickslotBar bar = scene.qBar;
		// the HUD offers stars once the shop is allowed
		scene.flockPermissions.setPermissionShop(true);
		scene.flockPermissions.allowItem(COOL_DRINK);
		// The tornado takes slot 0, the one the sky and ground drags below start from.
		assertTrue(bar.addQuickslotItem(TORNADO));
		// Two stars, one short of the cool drink's price of 3.
		scene.hud.setHappyPoints(2);

		// the locked injection blinks, the cool drink (3 stars) makes the HUD offer stars
		drag(host, slot(bar, 2), 200, 250);
		assertFalse(scene.hud.isShopBubbleVisible());
		drag(host, slot(bar, 1), 200, 250);
		assertTrue(scene.hud.isShopBubbleVisible());
		// The refused drag charged nothing: still 2 stars.
		assertEquals(2, scene.hud.getHappyPoints());

		// the tornado blows on the ground only; the first item used brings the shop sign
		scene.hud.setHappyPoints(100);
		// y 40 is near the top of the screen, so the drop lands in the sky. The stars stay at 100,
		// no action with tag 99 starts, and the shop sign stays locked.
		drag(host, slot(bar, 0), 200, 40);
		assertEquals(100, scene.hud.getHappyPoints());
		assertNull(scene.getActionByTag(99));
		assertEquals(SignManager.SIGN_STATE_LOCKED, scene.signManager.getSign(SignManager.SIGN_ID_SHOP).getState());
		// The same drag ending at y 250 reaches the ground: 100 - 5 = 95 stars, and the sign moves
		// from locked to inactive.
		drag(host, slot(bar, 0), 200, 250);
		assertEquals(95, scene.hud.getHappyPoints());
		assertEquals(SignManager.SIGN_STATE_INACTIVE, scene.signManager.getSign(SignManager.SIGN_ID_SHOP).getState());
	}

	private static QuickslotItem slot(QuickslotBar bar, int index) {
		// The cast fails if the bar node ever holds a child that is not a QuickslotItem.
		return (QuickslotItem) bar.getNode().children().get(index);
	}

	/** A drag from the middle of the slot's tile to a point of the screen. */
	private static void drag(Host host, QuickslotItem slot, float x, float y) {
		CCNode tile = slot.children().get(0);
		// (25, 30) in the tile's own space is turned into GL world space, with y growing upward.
		// Host.drag takes screen points with y growing downward, so the start is flipped with
		// height(), while the target x and y are passed as screen points already.
		CGGeometry.CGPoint from = tile.convertToWorldSpace(CGGeometry.CGPointMake(25, 30));
		host.drag(from.x, ShopGuiTest.height() - from.y, x, y, 0.3);
	}
}
