package com.hg.framework.manager.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the billing backends: reads the billingmanager.* item keys of the module properties and
 * maps the game's item ids to the store's ids.
 */
public abstract class AbstractBillingBackend implements BillingBackend
{
	protected String mModuleIdentifier;

	/**
	 * The registered items, keyed by store item id.
	 */
	protected Map<String, ItemData> mItemData;

	public AbstractBillingBackend(String moduleIdentifier, HashMap<String, String> properties)
	{
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Returns the game's id of the item with the given store id.
	 */
	protected String getGameItemIdentifier(String storeItemIdentifier)
	{
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Returns the store's id of the item with the given game id.
	 */
	protected String getStoreItemIdentifier(String gameItemIdentifier)
	{
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public boolean isConsumeableItem(String itemIdentifier)
	{
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Appends a description of every registered item to builder.
	 */
	protected void logPurchaseableItems(StringBuilder builder)
	{
		throw new UnsupportedOperationException("gap");
	}
}
