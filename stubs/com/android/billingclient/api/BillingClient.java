/* Stand-in for Play Billing's BillingClient: the real library is not served here. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

/**
 * The game's connection to the store. This stand-in answers unpaid: the service connects, every
 * product asked for has details with a plain price, a purchase flow ends as cancelled by the user,
 * and nothing is owned, except what a test's own call to setItemBought has set as bought (the game
 * never calls it). Answers arrive on the main looper, as the real ones do. Members the game calls
 * only.
 */
public abstract class BillingClient {

	/** Response codes, with the real library's documented values (used as case labels). */
	public @interface BillingResponseCode {
		int SERVICE_DISCONNECTED = -1;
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

		private Builder(Context context) {
			mContext = context;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}

		/** Pending purchases come as any other here: only a test sets items as bought, in whatever state. */
		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * Builds even with no listener or without enablePendingPurchases, whereas Play Billing's
		 * build throws IllegalArgumentException in either case.
		 */
		public BillingClient build() {
			return new BillingClientImpl(mContext, mListener);
		}
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	/**
	 * For tests only: sets the purchase's item as bought by the player of this app, so that a
	 * purchase flow for it goes through and purchase queries return it until it is consumed.
	 */
	public static void setItemBought(Context context, Purchase purchase) {
		BillingClientImpl.storePurchase(context, purchase);
	}

	public abstract void startConnection(BillingClientStateListener listener);

	public abstract void endConnection();

	public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

	public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

	public abstract void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);

	public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

	public abstract void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener);
}
