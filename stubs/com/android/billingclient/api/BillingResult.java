package com.android.billingclient.api;

/** Stand-in for Play Billing's BillingResult: the real library is not served here. Members the game calls only. */
public final class BillingResult {

	public int getResponseCode() {
		throw new UnsupportedOperationException("gap");
	}
}
