package com.android.billingclient.api;

/** Stand-in for Play Billing's ConsumeResponseListener: the real library is not served here. Members the game calls only. */
public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
