/* Stand-in for Play Billing's PurchasesResponseListener: the real library is not served here. Members the game calls only. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
	void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
