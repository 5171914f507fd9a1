/*
 * Builds ShopItemDisplay tiles straight from ItemContainer items on a scene made by
 * Progression.pasture, which each test calls first so that the item lookups find coffee and the
 * star bundle. The tests check the default and big tile sizes, the colours of background and icon
 * by lock and by selection, and when the price label shows. priceShown relies on the price label
 * being the tile's third child.
 */
package com.hg.cloudsandsheep.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.player.Progression;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The looks of an item tile: its background by state, the lock, the price, the big style. */
@RunWith(RobolectricTestRunner.class)
public class ShopItemDisplayTest {

	private static final int COFFEE = 10;
	private static final int STAR_BUNDLE = 1004;

	@Test
	public void aTileShowsWhetherItsItemCanBeBoughtButKeepsTheSelectionColour() {
		Progression.pasture();
		ShopItem coffee = ItemContainer.getInstance().getItemById(COFFEE);
		ShopItemDisplay tile = ShopItemDisplay.displayWithItem(coffee, new ShopFrameSupply());
		// A normal tile is 50 by 60.
		assertEquals(50, tile.contentSize().width, 0);
		assertEquals(60, tile.contentSize().height, 0);

		// locked: grey background and icon, the price shown
		tile.setCanBuy(false);
		// A tile that cannot buy greys both sprites and reports itself not affordable.
		assertColour(ShopItemDisplay.COLOR_LOCKED, tile.getBackgroundSprite().color());
		assertColour(ShopItemDisplay.COLOR_LOCKED, tile.getItemSprite().color());
		assertFalse(tile.isAffordable());

		// selected, it stays marked when it turns buyable; unselected it is white
		coffee.mAvailable = true;
		// mAvailable is set directly so that setCanBuy(true) applies, and adjustBackgroundColor(1)
		// marks the tile as selected.
		tile.adjustBackgroundColor(1);
		tile.setCanBuy(true);
		// The selection colour (255, 210, 90) stays on the background after setCanBuy(true), while
		// the icon returns to the default colour.
		assertColour(new CCTypes.ccColor3B(255, 210, 90), tile.getBackgroundSprite().color());
		assertColour(ShopItemDisplay.COLOR_DEFAULT, tile.getItemSprite().color());
		tile.adjustBackgroundColor(0);
		// Unselected, adjustBackgroundColor(0) turns the background back to the default colour.
		assertColour(ShopItemDisplay.COLOR_DEFAULT, tile.getBackgroundSprite().color());
		assertTrue(tile.isAffordable());
		assertTrue(priceShown(tile));

		// an emptied tile shows its background only
		tile.setItem(null);
		assertFalse(tile.getItemSprite().visible());
		// A null item hides the icon and the price, and does not throw.
		assertFalse(priceShown(tile));
	}

	@Test
	public void aPurchaseShowsNoPriceAndTheBigStyleHasBigTiles() {
		Progression.pasture();
		ShopItemDisplay tile = ShopItemDisplay.displayWithItem(
				ItemContainer.getInstance().getItemById(STAR_BUNDLE), new ShopFrameSupply());
		// A purchase tile shows no price.
		assertFalse(priceShown(tile));

		tile.setItem(ItemContainer.getInstance().getItemById(COFFEE));
		tile.setIconStyle(ShopCategorySelect.ICON_STYLE_BIG);
		assertEquals(75, tile.contentSize().width, 0);
		// The big style widens the tile to 75 and hides the price even for coffee, which has one.
		assertFalse(priceShown(tile));
	}

	/** The price label is the tile's only label. */
	private static boolean priceShown(ShopItemDisplay tile) {
		// Index 2, the third child. A tile with fewer children throws here instead of returning
		// false.
		return tile.children().get(2).visible();
	}

	/**
	 * Compares the three channels one by one, so only r, g and b matter.
	 */
	private static void assertColour(CCTypes.ccColor3B expected, CCTypes.ccColor3B actual) {
		assertEquals(expected.r, actual.r);
		assertEquals(expected.g, actual.g);
		assertEquals(expected.b, actual.b);
	}
}
