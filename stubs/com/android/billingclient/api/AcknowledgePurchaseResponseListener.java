/* Stand-in for Play Billing's AcknowledgePurchaseResponseListener: the real library is not served here. Members the game calls only. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
	void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
