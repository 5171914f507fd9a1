/*
 * Connects the framework's BillingManager to Google Play Billing for one-time in-app products, and
 * reports every outcome back as BillingManager events. init creates the client and starts the
 * connection, and onBillingSetupFinished stores the result in billingSetupState, which
 * isBillingSupported polls. requestItemInformation must run before requestPurchase, because the
 * purchase flow needs the ProductDetails it stores in each ItemData. Purchases from the flow or
 * from a restore pass through handlePurchase, which checks each signature against the developer
 * key and parks the purchase in mPurchasesToHandle. consumePurchase later removes that purchase
 * and either consumes or acknowledges it.
 */
package com.hg.framework;

import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.AbstractBillingBackend;
import com.hg.framework.manager.billing.BillingError;
import com.hg.framework.manager.billing.ItemData;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the purchases-updated listener and the connection-state listener for its own
 * BillingClient, so results from both arrive on this instance.
 */
public class BillingBackendGooglePlay extends AbstractBillingBackend implements PurchasesUpdatedListener, BillingClientStateListener {
	/**
	 * Property keys read from initProperties in the constructor: one switches on debug logging,
	 * the other holds the Base64 public key used to check purchase signatures.
	 */
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "googleplay.debug.logs";
	private static final String BACKEND_KEY_DEVELOPER_KEY = "googleplay.developer.key";

	/** Indicates whether debug logging is enabled **/
	private final boolean mEnableDebugLogs;

	/** The developer's public key for this Android application **/
	private final String mDeveloperKey;

	/** The Google Play Billing client **/
	BillingClient billingClient;

	/** Indicates whether we're currently querying Google Play to determine if the billing service is supported on this device or not **/
	private boolean mInAppBillingSupportedRequestActive;

	/** Indicates whether we're currently querying Google Play for item information **/
	private boolean mItemInformationRequestActive;

	/** The store identifier of the last purchase request **/
	private String mPendingPurchaseItem;

	/** The purchases which need to be consumed or acknowledged **/
	private final HashMap<String, Purchase> mPurchasesToHandle = new HashMap<>();

	/** Billing client setup state: 0 pending, 1 succeeded, -1 failed **/
	private int billingSetupState = 0;

	public BillingBackendGooglePlay(String moduleIdentifier, HashMap<String, String> initProperties) {
		super(moduleIdentifier, initProperties);

		// retrieve properties
		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, initProperties, false);
		// The default is null rather than an empty string, so that a missing property can be
		// detected by the check below.
		mDeveloperKey = FrameworkWrapper.getStringProperty(BACKEND_KEY_DEVELOPER_KEY, initProperties, null);

		mInAppBillingSupportedRequestActive = false;
		mItemInformationRequestActive = false;

		// validate properties and parameters
		if  (mDeveloperKey == null || mItemData.size() == 0) {
			// Both problems are collected into one log entry before throwing, so a
			// misconfiguration shows everything that is wrong at once. mItemData is inherited and
			// is only read here, after super() has returned.
			StringBuilder errorBuilder = new StringBuilder();
			errorBuilder.append("BillingBackendGooglePlay(").append(mModuleIdentifier).append("): ctor()\n");
			errorBuilder.append("    ERROR creating the plugin");

			if (mDeveloperKey == null) {
				errorBuilder.append("\n    Missing developer key, use ").append(BACKEND_KEY_DEVELOPER_KEY).append("to set a valid developer key");
			}

			if (mItemData.size() == 0) {
				errorBuilder.append("\n    No items were registered, use either ").append("billingmanager.managed.item").append(".<item index> or ").append("billingmanager.managed.item").append(".<item index> to register items");
			}

			FrameworkWrapper.logError(errorBuilder.toString());
			// Throwing stops the module from being created at all, so the other methods can assume
			// a key string and at least one registered item.
			throw new IllegalArgumentException("Failed to create BillingBackend-GooglePlay module: " + mModuleIdentifier);
		}

	}

	/**
	 * Decodes the Base64 string as an X.509 encoded RSA public key. Any failure is logged and
	 * gives null instead of an exception, and verifyPurchase treats null as a failed verification.
	 * The key is rebuilt on every verification.
	 */
	private PublicKey generatePublicKey(String encodedPublicKey) {
		PublicKey key = null;

		try {
			byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (Exception e) {
			FrameworkWrapper.logError("Error generating public key: " + e.getMessage());
		}

		return key;
	}

	/**
	 * Checks a SHA1withRSA signature over the bytes of signedData, using the platform default
	 * charset. It returns false on a mismatch and also on any exception, such as bad Base64, so
	 * callers only ever see a boolean.
	 */
	private boolean verify(PublicKey publicKey, String signedData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes());

			if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				FrameworkWrapper.logError("Error verifying purchase");
				return false;
			}
		} catch (Exception e) {
			FrameworkWrapper.logError("Exception verifying purchase: " + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * A null or empty purchase JSON, signature or developer key fails at once, without parsing the
	 * key.
	 */
	private boolean verifyPurchase(String signedData, String signature) {
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(mDeveloperKey) || TextUtils.isEmpty(signature)) {
			FrameworkWrapper.logError("Purchase verification failed: missing data.");
			return false;
		}

		PublicKey key = generatePublicKey(mDeveloperKey);

		if (key != null) {
			return verify(key, signedData, signature);
		}
		return false;
	}

	/**
	 * Turns a billing response into BillingManager events. The restore flag only chooses between
	 * the restored and the success event for verified purchases. Each purchase in the list is
	 * handled on its own. For example, three purchases where one fails verification give two
	 * success events and one failure. Failure events name mPendingPurchaseItem, the last launched
	 * purchase, rather than the product in the failing purchase.
	 */
	private void handlePurchase(BillingResult result, List<Purchase> purchases, boolean restore) {
		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + mModuleIdentifier + "): handlePurchase()" + "\n    BillingResult.ResponseCode: " + result.getResponseCode() + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
		}

		switch (result.getResponseCode()) {
			case BillingClient.BillingResponseCode.OK:
				try {
					// An OK code with no purchases is still reported as a failure, because there
					// is nothing to verify or store.
					if (purchases == null || purchases.size() < 1) {
						FrameworkWrapper.logError("BillingBackendGooglePlay: Purchase failed, as we didn't receive any response data");
						BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, getGameItemIdentifier(mPendingPurchaseItem), BillingError.ERROR_UNKNOWN);
						return;
					}

					for (Purchase purchase : purchases) {
						JSONObject details = new JSONObject(purchase.getOriginalJson());
						// The product id is read from the purchase JSON. It falls back to the
						// pending item only if the JSON has no productId.
						String itemId = details.optString("productId", mPendingPurchaseItem);

						if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
							boolean isPurchaseVerified = verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());

							if (isPurchaseVerified) {
								// The token is only used for the debug log. consumePurchase reads
								// it from the Purchase object itself.
								String purchaseToken = details.optString("token", details.optString("purchaseToken", "<unknown token>"));

								if (mEnableDebugLogs) {
									FrameworkWrapper.logDebug("BillingBackendGooglePlay: Successful purchase\n    itemIdentifier: " + itemId + "\n    purchaseToken: " + purchaseToken + "\n");
								}

								// The purchase is stored before the event fires, so the entry
								// already exists if the game calls consumePurchase from inside the
								// event. A second purchase with the same product id replaces the
								// earlier entry.
								mPurchasesToHandle.put(itemId, purchase);

								if (restore) {
									BillingManager.fireOnTransactionRestored(mModuleIdentifier, getGameItemIdentifier(itemId), 1);
								} else {
									BillingManager.fireOnRequestPurchaseSuccess(mModuleIdentifier, getGameItemIdentifier(itemId), 1);
								}
							} else {
								FrameworkWrapper.logError("BillingBackendGooglePlay: Signature verification failed");
								BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, getGameItemIdentifier(mPendingPurchaseItem), BillingError.ERROR_DEVELOPER_ERROR);
							}
						} else {
							// Purchases that are not in the PURCHASED state, such as pending ones,
							// are reported as failures and are not stored, so they cannot be
							// consumed yet.
							FrameworkWrapper.logError("BillingBackendGooglePlay: this item (" + itemId + "), has not been purchased yet: purchase.getPurchaseState = " + purchase.getPurchaseState());
							BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, getGameItemIdentifier(mPendingPurchaseItem), BillingError.ERROR_UNKNOWN);
						}
					}
				} catch (JSONException exception) {
					// A JSON error ends the whole loop, so any purchases after the malformed one
					// in the list are not processed.
					FrameworkWrapper.logError("BillingBackendGooglePlay: Exception parsing the server response: " + exception.getMessage());
					BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, getGameItemIdentifier(mPendingPurchaseItem), BillingError.ERROR_UNKNOWN);
				}
				break;
			// Each known error code maps to the matching BillingError for the pending item. Any
			// other code falls through to ERROR_UNKNOWN.
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
				FrameworkWrapper.logError("BillingBackendGooglePlay: Error processing purchase request for " + mPendingPurchaseItem + " : Item already owned");
				BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, getGameItemIdentifier(mPendingPurchaseItem), BillingError.ERROR_ITEM_ALREADY_OWNED);
				break;
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
				FrameworkWrapper.logError("BillingBackendGooglePlay: Error processing purchase request for " + mPendingPurchaseItem + " : Item not owned");
				BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, getGameItemIdentifier(mPendingPurchaseItem), BillingError.ERROR_ITEM_NOT_OWNED);
				break;
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
				FrameworkWrapper.logError("BillingBackendGooglePlay: Error processing purchase request for " + mPendingPurchaseItem + " : Item unavailable");
				BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, getGameItemIdentifier(mPendingPurchaseItem), BillingError.ERROR_ITEM_UNAVAILABLE);
				break;
			case BillingClient.BillingResponseCode.USER_CANCELED:
				FrameworkWrapper.logError("BillingBackendGooglePlay: Error processing purchase request for " + mPendingPurchaseItem + " : User cancelled");
				BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, getGameItemIdentifier(mPendingPurchaseItem), BillingError.ERROR_USER_CANCELED);
				break;
			default:
				FrameworkWrapper.logError("BillingBackendGooglePlay: Error processing purchase request for " + mPendingPurchaseItem + " : Unkown error");
				BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, getGameItemIdentifier(mPendingPurchaseItem), BillingError.ERROR_UNKNOWN);
				break;
		}

	}

	/**
	 * Finishes a purchase that handlePurchase has stored. The entry is removed first, so a second
	 * call for the same item finds nothing and returns silently. The entry stays removed even if
	 * the asynchronous consume or acknowledge later fails. Consumable items are consumed so they
	 * can be bought again. Other items are acknowledged once.
	 */
	@Override
	public void consumePurchase(String gameItemIdentifier) {
		String itemIdentifier = getStoreItemIdentifier(gameItemIdentifier);

		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + mModuleIdentifier + "): consumePurchase()" + "\n    Item Identifier: " + itemIdentifier + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
		}

		Purchase purchase = mPurchasesToHandle.remove(itemIdentifier);
		if (purchase != null) {
			String purchaseToken = purchase.getPurchaseToken();
			if (purchaseToken != null) {
				if (isConsumeableItem(itemIdentifier)) {
					// consumable items get consumed
					ConsumeParams consumedParams = ConsumeParams.newBuilder()
							.setPurchaseToken(purchaseToken)
							.build();

					// Only failure produces an event. A successful consume is visible only in the
					// debug log.
					ConsumeResponseListener responseListener = (result, purchaseTokenResult) -> {
						if(mEnableDebugLogs) {
							FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + mModuleIdentifier + "): " + "billingClient.consumeAsync()" + "\n    purchaseToken: " + purchaseTokenResult + "\n    BillingResult.ResponseCode: " + result.getResponseCode() + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
						}

						if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							FrameworkWrapper.logError("BillingBackendGooglePlay: Error consuming purchase: response code: " + result.getResponseCode());
							BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, getGameItemIdentifier(mPendingPurchaseItem), BillingError.ERROR_UNKNOWN);
						}
					};

					billingClient.consumeAsync(consumedParams, responseListener);

				} else if (purchase.isAcknowledged() == false) {
					// non-consumable items get acknowledged
					AcknowledgePurchaseParams acknowledgePurchaseParams =
							AcknowledgePurchaseParams.newBuilder()
									.setPurchaseToken(purchaseToken)
									.build();

					// As with consuming, only a failed acknowledgement is reported, as a purchase
					// failure for the pending item.
					AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
						@Override
						public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
							if (mEnableDebugLogs) {
							FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + mModuleIdentifier + "): " + "billingClient.acknowledgePurchase()" +
								"\n    BillingResult.ResponseCode: " + billingResult.getResponseCode() +
								"\n    Thread: " + FrameworkWrapper.getThreadInfo());
							}
							if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
								FrameworkWrapper.logError("BillingBackendGooglePlay: Error acknowledging purchase: response code: " + billingResult.getResponseCode());
								BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, getGameItemIdentifier(mPendingPurchaseItem), BillingError.ERROR_UNKNOWN);
							}
						}
					};

					billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

				} else if (mEnableDebugLogs) {
					FrameworkWrapper.logInfo("BillingBackendGooglePlay: Item " + itemIdentifier + " is already acknowledged.");
				}
			} else {
				// A purchase without a token cannot be consumed or acknowledged, so it is reported
				// as a failure. The purchase has already been removed from the map.
				FrameworkWrapper.logError("BillingBackendGooglePlay: Error consuming purchase: Purchase tocken is null");
				BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, getGameItemIdentifier(mPendingPurchaseItem), BillingError.ERROR_UNKNOWN);
			}
		}
	}

	/**
	 * Ends the connection and clears the reference. After this, requestRestoreTransactions does
	 * nothing, while the other request methods use billingClient without a null check.
	 */
	@Override
	public void dispose() {
		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + mModuleIdentifier + "): dispose()" + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
		}

		if (billingClient != null) {
			billingClient.endConnection();
			billingClient = null;
		}
	}

	/**
	 * Registers this object as the purchases listener and enables pending purchases.
	 * startConnection returns at once, and its result arrives later in onBillingSetupFinished.
	 * Until then, billingSetupState stays 0.
	 */
	@Override
	public void init() {
		// create the billing client and connect to the billing service
		billingClient = BillingClient.newBuilder(FrameworkWrapper.getActivity())
				.setListener(this)
				.enablePendingPurchases()
				.build();

		billingClient.startConnection(this);

		if (mEnableDebugLogs) {
			StringBuilder infoBuilder = new StringBuilder();
			infoBuilder.append("BillingBackendGooglePlay(").append(mModuleIdentifier).append("): init()\n");

			logPurchaseableItems(infoBuilder);

			infoBuilder.append("    Developer Key: ").append(mDeveloperKey).append("\n");
			infoBuilder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

			FrameworkWrapper.logDebug(infoBuilder.toString());
		}
	}

	/**
	 * Answers asynchronously. A single worker thread polls billingSetupState every 300 ms until
	 * setup has finished, then fires the supported event with true only for state 1. For example,
	 * if setup finishes about one second after the call, the thread wakes about four times before
	 * reporting. Calls made while a request is active are dropped without any event. If setup
	 * never finishes, the worker keeps polling.
	 */
	@Override
	public void isBillingSupported() {
		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + mModuleIdentifier + "): isBillingSupported()" + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		if (this.mInAppBillingSupportedRequestActive) {
			return;
		}

		this.mInAppBillingSupportedRequestActive = true;
		final ExecutorService service = Executors.newFixedThreadPool(1);
		service.execute(() -> {
			// an interruption restarts the whole wait-and-report cycle
			while (true) {
				try {
					while ( billingSetupState == 0 ) {
						TimeUnit.MILLISECONDS.sleep(300);
					}

					if (mEnableDebugLogs) {
						FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + mModuleIdentifier + "): isBillingSupported()" + "\n    Result: " + (billingSetupState == 1) + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
					}

					BillingManager.fireOnInAppPurchaseSupported(mModuleIdentifier, billingSetupState == 1);

					// shutdown executor service
					if (!service.awaitTermination(500, TimeUnit.MILLISECONDS)) {
						service.shutdown();
					}

					//thread completed, set request flag to inactive so that another one can be fired
					mInAppBillingSupportedRequestActive = false;
					return;
				} catch (InterruptedException e) {
					// ignore
				}
			}
		});
	}

	/**
	 * Only logs. billingSetupState keeps its previous value, and no reconnection is started here.
	 */
	@Override
	public void onBillingServiceDisconnected() {
		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + mModuleIdentifier + "): " + "onBillingServiceDisconnected()" + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
		}
	}

	/**
	 * Any response other than OK counts as failed setup (-1), which ends the polling in
	 * isBillingSupported with a false result.
	 */
	@Override
	public void onBillingSetupFinished(BillingResult result) {
		if(mEnableDebugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + mModuleIdentifier + "): onBillingSetupFinished()" + "\n    BillingResult.ResponseCode: " + result.getResponseCode() + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			billingSetupState = 1;
		} else {
			billingSetupState = -1;
		}
	}

	/**
	 * Results of a launched purchase flow arrive here and are handled as new purchases, not
	 * restores.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + mModuleIdentifier + "): " + "onPurchasesUpdated()" + "\n    BillingResult.ResponseCode: " + result.getResponseCode() + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		handlePurchase(result, purchases, false);
	}

	/**
	 * Asks Google Play for the details of every registered store id as an INAPP product. The
	 * listener stores price and title in each ItemData and fires one event per item, then one
	 * final received event. The active flag is cleared only inside the listener, so if no callback
	 * arrives, later requests are ignored.
	 */
	@Override
	public void requestItemInformation() {
		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + mModuleIdentifier + "): requestItemInformation()" + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
		}

		// don't issue a second request, if one is still processing
		if (mItemInformationRequestActive) {
			return;
		}
		mItemInformationRequestActive = true;

		List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
		for (String productId : mItemData.keySet()) {
			productList.add(
					QueryProductDetailsParams.Product.newBuilder()
							.setProductId(productId)
							.setProductType(BillingClient.ProductType.INAPP)
							.build()
			);
		}

		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(productList)
						.build();

		ProductDetailsResponseListener productDetailsResponseListener = (result, totalProductDetailsList) -> {
			if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				for (ProductDetails productDetails : totalProductDetailsList) {
					String itemIdentifier = productDetails.getProductId();
					ItemData itemData = mItemData.get(itemIdentifier);

					// Details for product ids that are not registered in mItemData are skipped.
					if (itemData != null) {
						ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
						// Without one-time offer details, the ItemData is not updated and its
						// ProductDetails stay unset. The item is still reported, using whatever
						// name and price it already held.
						if (offerDetails != null) {
							itemData.updateFromProductDetails(productDetails, productDetails.getTitle(), offerDetails.getFormattedPrice(), offerDetails.getPriceCurrencyCode(), offerDetails.getPriceAmountMicros());
						}

						if (mEnableDebugLogs) {
							FrameworkWrapper.logDebug("BillingBackendGooglePlay: received item information: " + itemIdentifier + " Name: " + itemData.getItemName() + " Price: " + itemData.getItemPriceString());
						}

						BillingManager.fireCreateNativeItemInformation(mModuleIdentifier, getGameItemIdentifier(itemIdentifier), itemData.getItemPriceString(), itemData.getItemName());
					}
				}
			}

			// Fires even when the query failed, so callers always learn that the request has
			// ended.
			BillingManager.fireOnReceivedItemInformation(mModuleIdentifier);

			mItemInformationRequestActive = false;
		};

		billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
	}


	/**
	 * Starts the Play purchase screen for one registered item. It needs the ProductDetails that
	 * requestItemInformation stored, otherwise it fails at once. The outcome of the purchase
	 * itself arrives later in onPurchasesUpdated.
	 */
	@Override
	public void requestPurchase(String gameItemIdentifier) {
		String itemIdentifier = getStoreItemIdentifier(gameItemIdentifier);

		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + mModuleIdentifier + "): requestPurchase()" + "\n    Item Identifier: " + itemIdentifier + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
		}

		ItemData itemData = mItemData.get(itemIdentifier);
		if (itemData == null) {
			FrameworkWrapper.logError("BillingBackendGooglePlay: Error purchasing item: " + itemIdentifier + ". Item not registered.");
			BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, getGameItemIdentifier(itemIdentifier), BillingError.ERROR_UNKNOWN);
			return;
		}

		// ItemData holds the details as a general object set by updateFromProductDetails, so it is
		// cast back here.
		ProductDetails productDetails = (ProductDetails)itemData.getProductDetails();
		if (productDetails == null) {
			FrameworkWrapper.logError("BillingBackendGooglePlay: Error purchasing item: " + itemIdentifier + ". SkuDetails not available. Did you request item information?");
			BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, getGameItemIdentifier(itemIdentifier), BillingError.ERROR_UNKNOWN);
			return;
		}

		ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
		productDetailsParamsList.add(
				BillingFlowParams.ProductDetailsParams.newBuilder()
						.setProductDetails(productDetails)
						.build()
		);

		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(productDetailsParamsList)
				.build();

		FrameworkWrapper.getActivity().getRequestedOrientation();

		// mPendingPurchaseItem is set only when the flow launched. After a failed launch, later
		// failure events keep naming the previous item.
		BillingResult result = billingClient.launchBillingFlow(FrameworkWrapper.getActivity(), billingFlowParams);

		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			this.mPendingPurchaseItem = itemIdentifier;
		} else {
			BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, getGameItemIdentifier(itemIdentifier), BillingError.ERROR_UNKNOWN);
		}
	}

	/**
	 * Queries the INAPP purchases the account already owns and passes them to handlePurchase as
	 * restores, so verified ones are stored and can be consumed again.
	 */
	@Override
	public void requestRestoreTransactions() {
		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug("BillingBackendGooglePlay(" + mModuleIdentifier + "): requestRestoreTransactions()" + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
		}

		if (billingClient != null) {
			PurchasesResponseListener purchasesResponseListener = (result, purchases) -> {
				if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					handlePurchase(result, purchases, true);
				} else {
					FrameworkWrapper.logError("BillingBackendGooglePlay: Error restoring purchases: " + result.getResponseCode());
				}
				// Fires after handlePurchase, so all restored events come before the finished
				// event. It also fires when the query failed.
				BillingManager.fireOnRestoreTransactionsFinished(mModuleIdentifier);
			};

			QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
					.setProductType(BillingClient.ProductType.INAPP)
					.build();

			billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
		}
	}
}
