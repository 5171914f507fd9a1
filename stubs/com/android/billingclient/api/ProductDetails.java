package com.android.billingclient.api;

/** Stand-in for Play Billing's ProductDetails: the real library is not served here. Members the game calls only. */
public final class ProductDetails {

	/** The price offer of a one-time product. */
	public static final class OneTimePurchaseOfferDetails {

		public String getFormattedPrice() {
			throw new UnsupportedOperationException("gap");
		}

		public String getPriceCurrencyCode() {
			throw new UnsupportedOperationException("gap");
		}

		public long getPriceAmountMicros() {
			throw new UnsupportedOperationException("gap");
		}
	}

	public String getProductId() {
		throw new UnsupportedOperationException("gap");
	}

	public String getTitle() {
		throw new UnsupportedOperationException("gap");
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		throw new UnsupportedOperationException("gap");
	}
}
