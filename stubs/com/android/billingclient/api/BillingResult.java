/* Stand-in for Play Billing's BillingResult: the real library is not served here. */
package com.android.billingclient.api;

/**
 * The outcome of a billing call. Members the game calls only.
 */
public final class BillingResult {
	private final int mResponseCode;

	BillingResult(int responseCode) {
		mResponseCode = responseCode;
	}

	public int getResponseCode() {
		return mResponseCode;
	}
}
