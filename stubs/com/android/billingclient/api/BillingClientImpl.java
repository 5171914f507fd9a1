/* Part of the Play Billing stand-in (the real library is not served here): the client that answers unpaid. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing client that BillingClient.Builder builds. Items set as bought are kept in the app's
 * preferences, under the product id, as the store keeps them for the player's account.
 */
final class BillingClientImpl extends BillingClient {
	private static final String PREFERENCES_NAME = "billing_stand_in";
	private static final String KEY_SIGNATURE = ".signature";
	private static final String KEY_ACKNOWLEDGED = ".acknowledged";

	/** The price that every product is offered at. */
	private static final String PRICE_FORMATTED = "$0.99";
	private static final String PRICE_CURRENCY_CODE = "USD";
	private static final long PRICE_AMOUNT_MICROS = 990000;

	private final Context mContext;
	private final PurchasesUpdatedListener mListener;
	private boolean mConnected;

	BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
		mContext = context;
		mListener = listener;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	static void storePurchase(Context context, Purchase purchase) {
		String productId = purchase.mParsedJson.optString("productId");
		getPreferences(context).edit()
				.putString(productId, purchase.getOriginalJson())
				.putString(productId + KEY_SIGNATURE, purchase.getSignature())
				.putBoolean(productId + KEY_ACKNOWLEDGED, purchase.isAcknowledged())
				.commit();
	}

	/** The bought, not yet consumed purchase of the product, or null. */
	private Purchase findPurchase(String productId) {
		SharedPreferences preferences = getPreferences(mContext);
		String json = preferences.getString(productId, null);
		if (json == null) {
			return null;
		}
		try {
			Purchase purchase = new Purchase(json, preferences.getString(productId + KEY_SIGNATURE, null));
			purchase.mAcknowledged = preferences.getBoolean(productId + KEY_ACKNOWLEDGED, false);
			return purchase;
		} catch (JSONException e) {
			return null;
		}
	}

	/** The product id of the bought purchase with the token, or null. */
	private String findProductId(String purchaseToken) {
		for (String key : getPreferences(mContext).getAll().keySet()) {
			if (!key.endsWith(KEY_SIGNATURE) && !key.endsWith(KEY_ACKNOWLEDGED)) {
				Purchase purchase = findPurchase(key);
				if (purchase != null && purchase.getPurchaseToken().equals(purchaseToken)) {
					return key;
				}
			}
		}
		return null;
	}

	private BillingResult result(int responseCode) {
		return new BillingResult(mConnected ? responseCode : BillingResponseCode.SERVICE_DISCONNECTED);
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	@Override
	public void startConnection(final BillingClientStateListener listener) {
		// Setup always succeeds here and onBillingServiceDisconnected is never called, whereas
		// Play Billing can report a failed setup or a dropped connection.
		mConnected = true;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingSetupFinished(result(BillingResponseCode.OK));
			}
		});
	}

	@Override
	public void endConnection() {
		mConnected = false;
	}

	@Override
	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
		String productId = findProductId(params.mPurchaseToken);
		if (mConnected && productId != null) {
			getPreferences(mContext).edit()
					.remove(productId)
					.remove(productId + KEY_SIGNATURE)
					.remove(productId + KEY_ACKNOWLEDGED)
					.commit();
		}
		final BillingResult result = result(productId != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeResponse(result, params.mPurchaseToken);
			}
		});
	}

	@Override
	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
		String productId = findProductId(params.mPurchaseToken);
		if (mConnected && productId != null) {
			getPreferences(mContext).edit().putBoolean(productId + KEY_ACKNOWLEDGED, true).commit();
		}
		final BillingResult result = result(productId != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onAcknowledgePurchaseResponse(result);
			}
		});
	}

	@Override
	public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
		final List<ProductDetails> productDetailsList = new ArrayList<ProductDetails>();
		if (mConnected) {
			for (QueryProductDetailsParams.Product product : params.mProductList) {
				// Every id asked for gets details, titled with the id itself and whatever its
				// product type, whereas Play Billing leaves out ids the store does not know and
				// gives the title set in the console.
				productDetailsList.add(new ProductDetails(product.mProductId, product.mProductId,
						new ProductDetails.OneTimePurchaseOfferDetails(PRICE_FORMATTED, PRICE_CURRENCY_CODE, PRICE_AMOUNT_MICROS)));
			}
		}
		final BillingResult result = result(BillingResponseCode.OK);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onProductDetailsResponse(result, productDetailsList);
			}
		});
	}

	/**
	 * The flow launches; the player, who cannot pay here, backs out of it, unless a test has set
	 * the item as bought: then the bought purchase comes back.
	 */
	@Override
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		BillingResult launched = result(BillingResponseCode.OK);
		if (launched.getResponseCode() == BillingResponseCode.OK) {
			// Only the first product is looked up and no purchase screen is shown. An item set as
			// bought comes back with OK, whereas Play Billing answers ITEM_ALREADY_OWNED for an
			// item that is still owned.
			final Purchase purchase = findPurchase(params.mProductDetailsParamsList.get(0).mProductDetails.getProductId());
			post(new Runnable() {
				@Override
				public void run() {
					if (purchase != null) {
						List<Purchase> purchases = new ArrayList<Purchase>();
						purchases.add(purchase);
						mListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
					} else {
						mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
					}
				}
			});
		}
		return launched;
	}

	@Override
	public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
		final List<Purchase> purchases = new ArrayList<Purchase>();
		if (mConnected) {
			// The product type asked for is ignored, so every stored purchase comes back, whereas
			// Play Billing returns only purchases of that type.
			for (String key : getPreferences(mContext).getAll().keySet()) {
				if (!key.endsWith(KEY_SIGNATURE) && !key.endsWith(KEY_ACKNOWLEDGED)) {
					purchases.add(findPurchase(key));
				}
			}
		}
		final BillingResult result = result(BillingResponseCode.OK);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryPurchasesResponse(result, purchases);
			}
		});
	}
}
