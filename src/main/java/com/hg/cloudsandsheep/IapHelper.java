/*
 * A listener of the framework's BillingManager. onStart registers it and chooses the first request
 * by whether support has already been confirmed. A confirmed support chains into the item
 * information and restore requests. A successful purchase and a restored transaction take one
 * path, which pays the item and then consumes it. mBillingSupported is the only state and outlives
 * a stop and start, so a later start goes straight to the restore.
 */
package com.hg.cloudsandsheep;

import android.util.Log;

import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.ShopMarketItem;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.BillingError;

/**
 * In-app purchase helper owned by MainGroup: billing support, purchase requests and the success
 * callback, with the activity lifecycle hooks. It drives the billing module that
 * ProductFlavorsManager creates, and listens to it while the activity is started.
 * <p>
 * A bought item is paid to the game by its shop item (the market item with the item's market
 * code), for the pasture being played, then consumed (or, for the managed remove_ads,
 * acknowledged). Purchases that were not paid yet, e.g. because the game stopped meanwhile, come
 * back with the restore on each start.
 */
public class IapHelper implements IBillingBackendListener {

	/** The key of the billing module, as ProductFlavorsManager creates it. */
	private static final String BILLING_MODULE = "MyBilling";

	/**
	 * Written only by onInAppPurchaseSupported. It stays false until the store answers, and a
	 * false answer is stored as well.
	 */
	public boolean mBillingSupported = false;

	private MainGroup mMain;

	public IapHelper(MainGroup main) {
		mMain = main;
	}

	/**
	 * Connects the billing module to the store.
	 */
	public void onCreate() {
		if (ProductFlavorsManager.isBillingEnabled()) {
			// Only an enabled build initialises the module. onStart sends its requests to the same
			// key in any case.
			BillingManager.init(BILLING_MODULE);
		}
	}

	/**
	 * Asks whether billing is supported, or once it is, for the purchases not paid yet.
	 */
	public void onStart() {
		// Registered before any request is sent, so the store's answer cannot arrive before a
		// listener exists.
		BillingManager.registerBackendListener(this);
		if (mBillingSupported) {
			BillingManager.requestRestorePurchases(BILLING_MODULE);
		} else {
			BillingManager.requestInAppPurchaseSupported(BILLING_MODULE);
		}
	}

	public void onStop() {
		// While the activity is stopped, billing events do not reach this helper. Unpaid purchases
		// are picked up by the restore at the next start.
		BillingManager.unregisterBackendListener(this);
	}

	public void purge() {
		BillingManager.unregisterBackendListener(this);
		// The listener is removed before the module is disposed, so no event reaches this helper
		// from a module being torn down.
		BillingManager.dispose(BILLING_MODULE);
	}

	public boolean isBillingSupported() {
		return mBillingSupported;
	}

	/**
	 * Whether the store reported the managed item as bought, in this run.
	 */
	public boolean isItemPurchased(String sku) {
		return BillingManager.isItemPurchased(BILLING_MODULE, sku);
	}

	/**
	 * Starts the store's purchase of the item; the outcome comes back to the listener.
	 */
	public void requestPurchase(String sku) {
		BillingManager.requestPurchase(BILLING_MODULE, sku);
	}

	/**
	 * Pays a bought item to the game: the market item with that market code gets the payload,
	 * "#" and the pasture id, once per unit, on the GL thread.
	 */
	public void triggerBuySuccess(String sku, final int quantity, final String payload) {
		final ShopMarketItem item = ItemContainer.getInstance().getMarketItem(sku);
		// A code without a market item is logged and nothing is paid.
		if (item == null) {
			Log.e(MainGroup.DEBUG_NAME, "No shop item for the purchase " + sku);
			return;
		}
		// The payment only runs later, on the GL thread. When this method returns, nothing has
		// been paid yet.
		mMain.runOnGlThread(new Runnable() {
			@Override
			public void run() {
				// A quantity of 0 or below pays nothing. A quantity of 3 calls onPaid three times
				// with the same payload.
				for (int i = 0; i < quantity; i++) {
					item.onPaid(mMain, payload);
				}
			}
		});
	}

	/**
	 * Pays the item to the pasture being played, then lets the store consume it. Outside a
	 * pasture the purchase is left to the store: it comes back with the restore of a later start.
	 */
	private void onItemBought(String itemIdentifier, int quantity) {
		int pastureId = mMain.getPastureId();
		// Without a pasture the purchase is neither paid nor consumed, so the store returns it
		// with the next restore.
		if (pastureId == MainGroup.NO_PASTURE) {
			Log.i(MainGroup.DEBUG_NAME, "Purchase of " + itemIdentifier + " kept for a pasture");
			return;
		}
		// For pasture 3 the payload is "#3".
		triggerBuySuccess(itemIdentifier, quantity, "#" + pastureId);
		// The consume is requested right after the payment is queued, before the GL thread has run
		// it.
		BillingManager.consumePurchase(BILLING_MODULE, itemIdentifier);
	}

	@Override
	public void onInAppPurchaseSupported(String identifier, boolean supported) {
		mBillingSupported = supported;
		if (supported) {
			// the store's item details are needed before a purchase can start
			BillingManager.requestItemInformation(BILLING_MODULE);
			// Restoring right after support is confirmed pays the purchases left unpaid by an
			// earlier run.
			BillingManager.requestRestorePurchases(BILLING_MODULE);
		}
	}

	@Override
	public void onRequestPurchaseSuccess(String identifier, String itemIdentifier, int quantity) {
		onItemBought(itemIdentifier, quantity);
	}

	@Override
	public void onTransactionRestored(String identifier, String itemIdentifier, int quantity) {
		onItemBought(itemIdentifier, quantity);
	}

	@Override
	public void onRequestPurchaseFailure(String identifier, String itemIdentifier, BillingError error) {
		// A failed purchase is only logged. The game state is left as it was.
		Log.w(MainGroup.DEBUG_NAME, "Purchase of " + itemIdentifier + " failed: " + error);
	}

	@Override
	public void onRestoreTransactionsFinished(String identifier) {
	}

	@Override
	public void onItemInformation(String identifier, String itemIdentifier, String price, String title) {
	}

	@Override
	public void onReceivedItemInformation(String identifier) {
	}
}
