/* Stand-in for Play Billing's PurchasesUpdatedListener: the real library is not served here. Members the game calls only. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
