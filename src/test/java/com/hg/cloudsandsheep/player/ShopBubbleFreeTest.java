/*
 * Checks that, with no free star package in the shop, the free-stars bubble opens the purchases. A
 * running game is given the shop permission, the cool drink and only two stars. The drink is then
 * dragged from its quick slot twice, and the test taps the bubble that shows.
 */
package com.hg.cloudsandsheep.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.ItemPackMoney;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 43: without virtual currency the game has no offer wall; the free-stars bubble, shown
 * every other time an item is too dear, opens the purchases instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopBubbleFreeTest {

	@Test
	public void withoutAnOfferWallTheFreeStarsBubbleOpensThePurchases() {
		Host host = Host.start();
		PastureScene scene = host.play();
		// Precondition: no free package item exists, so there is no offer wall.
		assertNull(ItemContainer.getInstance().getItemById(ItemPackMoney.PRESELECTED_PACKAGE_FREE));
		// the shop sign and the thirsty sheep sign grant the shop and the cool drink; the stars
		// are spent
		scene.flockPermissions.setPermissionShop(true);
		scene.flockPermissions.allowItem(11);
		// Two stars are too few for the drink.
		scene.hud.setHappyPoints(2);

		// the cool drink, too dear twice: the stars bubble, then the free stars bubble
		CCNode drink = scene.qBar.getNode().children().get(1).children().get(0);
		CGGeometry.CGPoint slot = drink.convertToWorldSpace(CGGeometry.CGPointMake(25, 30));
		// Scene coordinates have y from the bottom, so they are flipped for the host; the finger
		// drags from the slot to (200, 260).
		host.drag(slot.x, 320 - slot.y, 200, 260, 0.3);
		// The test waits 3.6 s between the first try and the second.
		host.frames(3.6);
		host.drag(slot.x, 320 - slot.y, 200, 260, 0.3);
		host.frames(0.5);
		ShopBubble bubble = scene.hud.getShopBubbleFree();
		assertTrue(bubble.visible());
		// A point inside the bubble at (80, 25) in its own space, turned into world space for the
		// tap.
		CGGeometry.CGPoint p = bubble.convertToWorldSpace(CGGeometry.CGPointMake(80, 25));
		host.tap(p.x, 320 - p.y);

		assertTrue(scene.shopGui.isOpen());
		// The shop opens on category 4, read from its private category field.
		assertEquals(4, (int) ReflectionHelpers.<Integer>getField(scene.shopGui.getCategorySelect(), "mCurrentCategory"));
	}
}
