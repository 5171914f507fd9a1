/*
 * Builds BillingBackendGooglePlay from one fixed set of billingmanager.* properties, varying only
 * the billingmanager.map.items value between tests. It then checks the id lookups and the
 * consumable check that follow from that value, and that the constructor refuses a malformed map
 * entry.
 */
package com.hg.framework.manager.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.framework.BillingBackendGooglePlay;

import org.junit.Test;

import java.util.HashMap;

/** The billingmanager.* item keys: the item lists and the game-to-store id map. */
public class AbstractBillingBackendTest {

	/**
	 * Index 2 is left out on purpose, so that bundle_stars_04 at index 3 shows where the list
	 * stops.
	 */
	private static HashMap<String, String> items(String mapping) {
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("googleplay.developer.key", "");
		properties.put("billingmanager.consumable.item.0", "stars_small");
		properties.put("billingmanager.consumable.item.1", "bundle_stars_02");
		// the list ends at its first missing index
		properties.put("billingmanager.consumable.item.3", "bundle_stars_04");
		properties.put("billingmanager.managed.item.0", "remove_ads");
		properties.put("billingmanager.map.items", mapping);
		return properties;
	}

	@Test
	public void mappedItemsAreKnownByBothIdsAndUnmappedByTheirOwn() {
		BillingBackendGooglePlay backend = new BillingBackendGooglePlay("MyBilling", items("bundle_stars_01=stars_small"));

		assertEquals("stars_small", backend.getStoreItemIdentifier("bundle_stars_01"));
		assertEquals("bundle_stars_01", backend.getGameItemIdentifier("stars_small"));
		assertEquals("remove_ads", backend.getStoreItemIdentifier("remove_ads"));
		// Both ids of a mapped consumable count as consumable, whichever side of the map the
		// caller holds.
		assertTrue(backend.isConsumeableItem("bundle_stars_01"));
		assertTrue(backend.isConsumeableItem("stars_small"));
		assertFalse(backend.isConsumeableItem("remove_ads"));
		assertFalse(backend.isConsumeableItem("bundle_stars_04"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void aMapEntryThatIsNoPairIsRejected() {
		// A map entry with no equals sign fails in the constructor itself, before any lookup is
		// made.
		new BillingBackendGooglePlay("MyBilling", items("bundle_stars_01"));
	}
}
