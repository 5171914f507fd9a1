package com.android.billingclient.api;

/** Stand-in for Play Billing's BillingClientStateListener: the real library is not served here. Members the game calls only. */
public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
