/* Stand-in for Play Billing's ProductDetails: the real library is not served here. */
package com.android.billingclient.api;

/**
 * The store's description of one product. Members the game calls only.
 */
public final class ProductDetails {
	private final String mProductId;
	private final String mTitle;
	private final OneTimePurchaseOfferDetails mOneTimePurchaseOfferDetails;

	/** The price offer of a one-time product. */
	public static final class OneTimePurchaseOfferDetails {
		private final String mFormattedPrice;
		private final String mPriceCurrencyCode;
		private final long mPriceAmountMicros;

		OneTimePurchaseOfferDetails(String formattedPrice, String priceCurrencyCode, long priceAmountMicros) {
			mFormattedPrice = formattedPrice;
			mPriceCurrencyCode = priceCurrencyCode;
			mPriceAmountMicros = priceAmountMicros;
		}

		public String getFormattedPrice() {
			return mFormattedPrice;
		}

		public String getPriceCurrencyCode() {
			return mPriceCurrencyCode;
		}

		public long getPriceAmountMicros() {
			return mPriceAmountMicros;
		}
	}

	ProductDetails(String productId, String title, OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails) {
		mProductId = productId;
		mTitle = title;
		mOneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
	}

	public String getProductId() {
		return mProductId;
	}

	public String getTitle() {
		return mTitle;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return mOneTimePurchaseOfferDetails;
	}
}
