/*
 * Declares the operations a billing backend receives. Purchases and consumption take the game's
 * item id, and isConsumeableItem is the only method that returns a result directly.
 */
package com.hg.framework.manager.billing;

/**
 * An in-app billing backend, created by class name and driven by the
 * {@link com.hg.framework.manager.BillingManager}.
 */
public interface BillingBackend
{
	void init();

	void dispose();

	void consumePurchase(String gameItemIdentifier);

	void isBillingSupported();

	void requestItemInformation();

	void requestPurchase(String gameItemIdentifier);

	void requestRestoreTransactions();

	boolean isConsumeableItem(String itemIdentifier);
}
