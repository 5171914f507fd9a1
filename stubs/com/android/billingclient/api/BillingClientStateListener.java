/* Stand-in for Play Billing's BillingClientStateListener: the real library is not served here. Members the game calls only. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
