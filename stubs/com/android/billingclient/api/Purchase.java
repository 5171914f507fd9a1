package com.android.billingclient.api;

/** Stand-in for Play Billing's Purchase: the real library is not served here. Members the game calls only. */
public class Purchase {

	/** Purchase states, with the real library's documented values. */
	public @interface PurchaseState {
		int UNSPECIFIED_STATE = 0;
		int PURCHASED = 1;
		int PENDING = 2;
	}

	public String getOriginalJson() {
		throw new UnsupportedOperationException("gap");
	}

	public String getSignature() {
		throw new UnsupportedOperationException("gap");
	}

	public int getPurchaseState() {
		throw new UnsupportedOperationException("gap");
	}

	public String getPurchaseToken() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean isAcknowledged() {
		throw new UnsupportedOperationException("gap");
	}
}
