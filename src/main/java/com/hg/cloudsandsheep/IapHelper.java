package com.hg.cloudsandsheep;

/**
 * In-app purchase helper owned by MainGroup: billing support, purchase requests and the success
 * callback, with the activity lifecycle hooks.
 */
public class IapHelper {

	public boolean mBillingSupported = false;

	private MainGroup mMain;

	public IapHelper(MainGroup main) {
		mMain = main;
	}

	public void onCreate() {
		throw new UnsupportedOperationException("gap");
	}

	public void onStart() {
		throw new UnsupportedOperationException("gap");
	}

	public void onStop() {
		throw new UnsupportedOperationException("gap");
	}

	public void purge() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean isBillingSupported() {
		return mBillingSupported;
	}

	public boolean isItemPurchased(String sku) {
		throw new UnsupportedOperationException("gap");
	}

	public void requestPurchase(String sku) {
		throw new UnsupportedOperationException("gap");
	}

	public void triggerBuySuccess(String sku, int quantity, String payload) {
		throw new UnsupportedOperationException("gap");
	}
}
