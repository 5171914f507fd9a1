/*
 * Declares one callback per billing event, matching the cases NativeMessageHandler decodes.
 * Purchases and restores carry the item id and an int quantity, a failed purchase carries a
 * BillingError, and item details come as one call per item.
 */
package com.hg.framework.listener;

import com.hg.framework.manager.billing.BillingError;

/**
 * Receives the billing events of the {@link com.hg.framework.manager.BillingManager}; each gets
 * the billing module's key, and items are named by the game's item ids.
 */
public interface IBillingBackendListener
{
	void onRequestPurchaseSuccess(String identifier, String itemIdentifier, int quantity);

	void onRequestPurchaseFailure(String identifier, String itemIdentifier, BillingError error);

	/**
	 * A purchase made earlier, found again by a restore request.
	 */
	void onTransactionRestored(String identifier, String itemIdentifier, int quantity);

	void onRestoreTransactionsFinished(String identifier);

	/**
	 * supported comes from a "1" or "0" flag, and any string other than "1" reads as false.
	 */
	void onInAppPurchaseSupported(String identifier, boolean supported);

	/**
	 * The store's name and price of one item, as the store reports them.
	 */
	void onItemInformation(String identifier, String itemIdentifier, String price, String title);

	/**
	 * Ends an item information request, after the item information of every item found.
	 */
	void onReceivedItemInformation(String identifier);
}
