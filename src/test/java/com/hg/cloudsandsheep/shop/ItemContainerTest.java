/*
 * Tests the shop's item registry, the ItemContainer singleton. It checks what Host.start fills
 * into each category tab, how an item registered twice under one id is replaced, and how
 * availability moves through unlockAllItems, resetPermissions, unlockDefaultItems and a saved
 * permission block. setUp purges the singleton before fetching it, so each test starts from an
 * empty registry and fills it through pack enable calls or addItem. Every category listing goes
 * through idsOf, which also checks that the category view and the id lookup hold the very same
 * objects.
 */
package com.hg.cloudsandsheep.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 30, the shop's items and what they cost; jobs 42 and 43: without ads and virtual currency the
 * purchases offer neither the removal of ads nor free stars; the registry by id and category, and
 * the unlock state.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemContainerTest {

	/**
	 * Fetched anew in setUp after the purge, so no test sees items or unlocks left by another.
	 */
	private ItemContainer mContainer;

	@Before
	public void setUp() {
		// The purge must come before getInstance; in the other order the instance an earlier test
		// filled would be returned.
		ItemContainer.purge();
		mContainer = ItemContainer.getInstance();
	}

	/**
	 * Returns the ids one category lists, in list order. For every entry it asserts that its a
	 * equals the asked category and that its c is the same object getItemById returns for that id,
	 * so a stale copy in either index fails here.
	 */
	private List<Integer> idsOf(int category) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (ItemContainer.CategoryInfo info : mContainer.getItemsFor(category)) {
			assertEquals(category, info.a);
			assertSame(info.c, mContainer.getItemById(info.c.getId()));
			ids.add(info.c.getId());
		}
		return ids;
	}

	@Test
	public void theStartFillsTheShopTabsWithEveryPacksItemsInTheirOrder() {
		Host.start();

		assertEquals(4, mContainer.getItemList().size());
		// sheep items, the two of pack 1 among them
		assertEquals(Arrays.asList(18, 32, 15, 33, 11, 0, 50, 46, 7, 26, 43, 45, 10, 40, 3, 37, 17), idsOf(1));
		// objects: the soccer ball between the ball and the Halloween ball, the toy sheep last
		assertEquals(Arrays.asList(42, 48, 49, 9, 16, 29, 25, 23, 13, 27, 19, 41, 2, 35, 36, 34), idsOf(3));
		// purchases: the six star packs (this flavour shows no ads, so it sells no "no ads")
		assertEquals(Arrays.asList(1001, 1002, 1003, 1004, 1005, 1006), idsOf(4));
		// apples cost 2 stars and are locked until the third challenge
		ShopItem apples = mContainer.getItemById(0);
		// Apples are id 0; isAvailable is false straight after the start because nothing has
		// unlocked them yet.
		assertEquals(2, apples.getPrice());
		assertFalse(apples.isAvailable());
	}

	@Test
	public void anItemOfAKnownIdTakesThePlaceOfTheEarlierOne() {
		// Both bundles go into category 4. The lookups below show that the one built with 5000
		// gets id 1004 and the one with 500 gets id 1001.
		ItemPackMoney.HappyStarBundleM shown = new ItemPackMoney.HappyStarBundleM(5000);
		mContainer.addItem(shown, 4, 4);
		mContainer.addItem(new ItemPackMoney.HappyStarBundleM(500), 4, 1);
		ItemPackMoney.HappyStarBundleM again = new ItemPackMoney.HappyStarBundleM(5000);
		// A second object with the known id 1004 must replace the first in the id lookup and in
		// the category list. The list must stay [1001, 1004] and not grow to three entries.
		mContainer.addItem(again, 4, 4);

		assertSame(again, mContainer.getItemById(1004));
		assertEquals(Arrays.asList(1001, 1004), idsOf(4));
		// Index 1 is the place the first 1004 object held, so the replacement keeps its position
		// instead of being appended.
		assertSame(again, mContainer.getItemsFor(4).get(1).c);
	}

	@Test
	public void aNewPastureLocksWhatThePlayerUnlockedAndSkippingTheTutorialUnlocksTheSignsItems() {
		ItemPack0.enable();
		ItemPack1.enable();
		ItemPack4.enable();
		mContainer.addItem(new ItemPackMoney.RemoveAds(), 4, 10);
		// unlockAllItems makes item 0 available but leaves item 1010 unavailable, as the next two
		// assertions require.
		mContainer.unlockAllItems();
		assertTrue(mContainer.getItemById(0).isAvailable());
		assertFalse(mContainer.getItemById(1010).isAvailable());

		mContainer.resetPermissions();
		// as constructed: only the trade sheep and the tornado
		for (int id : mContainer.getAllItemIds()) {
			// The message names the failing id. Only 26 and 42 must be available after the reset,
			// every other registered id locked.
			assertEquals("item " + id, id == 26 || id == 42, mContainer.getItemById(id).isAvailable());
		}

		mContainer.unlockDefaultItems();
		ArrayList<Integer> unlocked = new ArrayList<Integer>();
		// The collected list is compared in full and in order, so the test also needs
		// getAllItemIds to yield these ids ascending.
		for (int id : mContainer.getAllItemIds()) {
			if (mContainer.getItemById(id).isAvailable()) {
				unlocked.add(id);
			}
		}
		// not the items of levels (ball 2), challenges (apples 0), the scenario (goggles 40), the market
		assertEquals(Arrays.asList(10, 11, 12, 14, 15, 18, 21, 26, 32, 33, 42, 43, 45), unlocked);
	}

	@Test
	public void thePermissionBlockBringsBackTheUnlockedItemsAndSkipsUnknownIds() throws Exception {
		ItemPack0.enable();
		// Items 0 and 2 are unlocked before the save, and item 1 is left locked as the control.
		mContainer.unlockItem(0);
		mContainer.unlockItem(2);
		byte[] block = mContainer.savePermissionBlock();

		// The reset comes first so that the availability checked below can only have come from the
		// block.
		mContainer.resetPermissions();
		mContainer.readPermissionBlock(block);
		assertTrue(mContainer.getItemById(0).isAvailable());
		assertTrue(mContainer.getItemById(2).isAvailable());
		assertFalse(mContainer.getItemById(1).isAvailable());

		// a block naming an item this version does not have
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Built as a count of 2 followed by two id and flag pairs, (5, true) and (1, true); id 5
		// has no registered item here.
		out.writeInt(2);
		out.writeInt(5);
		out.writeBoolean(true);
		out.writeInt(1);
		out.writeBoolean(true);
		mContainer.readPermissionBlock(bytes.toByteArray());
		// Item 1 follows the unknown id 5 in the block, so it is unlocked only if reading goes on
		// past an id it cannot find.
		assertTrue(mContainer.getItemById(1).isAvailable());
	}
}
