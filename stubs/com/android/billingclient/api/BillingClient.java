package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

/** Stand-in for Play Billing's BillingClient: the real library is not served here. Members the game calls only. */
public abstract class BillingClient {

	/** Response codes, with the real library's documented values (used as case labels). */
	public @interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
		int ITEM_UNAVAILABLE = 4;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	/** Product types, with the real library's values. */
	public @interface ProductType {
		String INAPP = "inapp";
	}

	/** Builds a billing client for a context and its purchase listener. */
	public static final class Builder {
		private final Context mContext;
		private PurchasesUpdatedListener mListener;
		private boolean mPendingPurchasesEnabled;

		private Builder(Context context) {
			mContext = context;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			mPendingPurchasesEnabled = true;
			return this;
		}

		public BillingClient build() {
			throw new UnsupportedOperationException("gap");
		}
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public abstract void startConnection(BillingClientStateListener listener);

	public abstract void endConnection();

	public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

	public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

	public abstract void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);

	public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

	public abstract void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener);
}
