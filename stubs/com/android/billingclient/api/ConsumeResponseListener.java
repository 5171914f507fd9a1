/* Stand-in for Play Billing's ConsumeResponseListener: the real library is not served here. Members the game calls only. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
