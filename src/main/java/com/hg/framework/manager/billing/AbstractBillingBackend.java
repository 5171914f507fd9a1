/*
 * Turns the billing properties into an ordered item table and two id maps while being constructed.
 * Afterwards it answers id translation and consumable lookups for its subclasses. Both item lists
 * go into one map keyed by store id. The "gameId=storeId" pairs, read afterwards, only change how
 * ids are translated, never which items exist.
 */
package com.hg.framework.manager.billing;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.BillingManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the billing backends: reads the billingmanager.* item keys of the module properties and
 * maps the game's item ids to the store's ids.
 * <p>
 * The items are listed by store id as billingmanager.consumable.item.0, .1, ... (bought again and
 * again, consumed after each purchase) and billingmanager.managed.item.0, .1, ... (bought once);
 * each list ends at its first missing index. billingmanager.map.items names the items whose id in
 * the game differs from the store's, as "gameId=storeId" pairs joined by ";". Unmapped items have
 * the same id in both.
 */
public abstract class AbstractBillingBackend implements BillingBackend
{
	protected String mModuleIdentifier;

	/**
	 * The registered items, keyed by store item id.
	 */
	protected Map<String, ItemData> mItemData;

	/**
	 * Store item ids by game item id, and the reverse; only the mapped items.
	 */
	private final HashMap<String, String> mStoreIdentifiers = new HashMap<String, String>();
	private final HashMap<String, String> mGameIdentifiers = new HashMap<String, String>();

	/**
	 * @throws IllegalArgumentException for a map entry that is not a "gameId=storeId" pair.
	 */
	public AbstractBillingBackend(String moduleIdentifier, HashMap<String, String> properties)
	{
		mModuleIdentifier = moduleIdentifier;
		// Kept in the order of the properties, for the log.
		mItemData = new LinkedHashMap<String, ItemData>();
		// Order matters here: a store id listed under both keys keeps its place from the
		// consumable list but gets its ItemData from the managed list, because the later put
		// replaces the value.
		readItems(BillingManager.BACKEND_KEY_CONSUMABLE_ITEM, properties, true);
		readItems(BillingManager.BACKEND_KEY_MANAGED_ITEM, properties, false);

		// A missing key yields no pairs, because blank entries are skipped below.
		String mapping = FrameworkWrapper.getStringProperty(BillingManager.BACKEND_KEY_MAP_ITEMS, properties, "");
		for (String entry : mapping.split(";"))
		{
			// Skips blank entries, such as the empty middle entry of "a=b;;c=d" or one made only
			// of spaces.
			if (entry.trim().isEmpty())
			{
				continue;
			}
			// For "gold=store_gold", ids[0] is the game id and ids[1] the store id. "a=b=c" and
			// "a" split into a length other than 2 and are rejected.
			String[] ids = entry.split("=");
			if (ids.length != 2)
			{
				throw new IllegalArgumentException("Invalid entry in " + BillingManager.BACKEND_KEY_MAP_ITEMS + " of billing module " + moduleIdentifier + ": " + entry);
			}
			// Both halves are trimmed, so " gold = store_gold " works. A repeated id overwrites
			// only its own direction, so the two maps can then disagree.
			mStoreIdentifiers.put(ids[0].trim(), ids[1].trim());
			mGameIdentifiers.put(ids[1].trim(), ids[0].trim());
		}
	}

	private void readItems(String key, HashMap<String, String> properties, boolean consumable)
	{
		// The loop has no upper bound. It stops at the first missing index, so with .0 and .2 but
		// no .1, the item at .2 is never read.
		for (int index = 0;; index++)
		{
			String storeItemIdentifier = FrameworkWrapper.getStringProperty(key + "." + index, properties, null);
			if (storeItemIdentifier == null)
			{
				break;
			}
			// A store id repeated within one list keeps a single entry, holding the ItemData from
			// its last index.
			mItemData.put(storeItemIdentifier, new ItemData(storeItemIdentifier, consumable));
		}
	}

	/**
	 * Returns the game's id of the item with the given store id.
	 */
	protected String getGameItemIdentifier(String storeItemIdentifier)
	{
		String gameItemIdentifier = mGameIdentifiers.get(storeItemIdentifier);
		// An unmapped id comes back unchanged. With "gold=store_gold", "store_gold" gives "gold"
		// and "gems" gives "gems".
		return gameItemIdentifier != null ? gameItemIdentifier : storeItemIdentifier;
	}

	/**
	 * Returns the store's id of the item with the given game id.
	 */
	protected String getStoreItemIdentifier(String gameItemIdentifier)
	{
		String storeItemIdentifier = mStoreIdentifiers.get(gameItemIdentifier);
		return storeItemIdentifier != null ? storeItemIdentifier : gameItemIdentifier;
	}

	/**
	 * Takes the store's id (as the backends ask) or the game's id (as the {@link BillingManager}
	 * asks); false for an unknown item.
	 */
	@Override
	public boolean isConsumeableItem(String itemIdentifier)
	{
		// The id is tried as a store id first, then translated as a game id. With
		// "gold=store_gold", both "store_gold" and "gold" find the same item.
		ItemData itemData = mItemData.get(itemIdentifier);
		if (itemData == null)
		{
			itemData = mItemData.get(getStoreItemIdentifier(itemIdentifier));
		}
		return itemData != null && itemData.isConsumable();
	}

	/**
	 * Appends a description of every registered item to builder, one line each.
	 */
	protected void logPurchaseableItems(StringBuilder builder)
	{
		for (Map.Entry<String, ItemData> item : mItemData.entrySet())
		{
			// Each line pairs the store id with its game id, which is the same text for an
			// unmapped item.
			builder.append("    Item: ").append(item.getKey()).append(" (game: ").append(getGameItemIdentifier(item.getKey())).append("), ");
			builder.append(item.getValue()).append("\n");
		}
	}
}
