package com.hg.cloudsandsheep.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.hg.cloudsandsheep.Host;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.BillingError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Job 41: a star pack chosen in the shop is asked of the store, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ShopMarketItemTest {

	private final ArrayList<String> mFailures = new ArrayList<String>();
	private boolean mItemInformation = false;
	private final IBillingBackendListener mListener = new IBillingBackendListener() {
		public void onRequestPurchaseFailure(String identifier, String itemIdentifier, BillingError error) {
			mFailures.add(itemIdentifier + " " + error);
		}

		public void onRequestPurchaseSuccess(String identifier, String itemIdentifier, int quantity) {
		}

		public void onTransactionRestored(String identifier, String itemIdentifier, int quantity) {
		}

		public void onRestoreTransactionsFinished(String identifier) {
		}

		public void onInAppPurchaseSupported(String identifier, boolean supported) {
		}

		public void onItemInformation(String identifier, String itemIdentifier, String price, String title) {
		}

		public void onReceivedItemInformation(String identifier) {
			mItemInformation = true;
		}
	};

	@After
	public void tearDown() {
		BillingManager.unregisterBackendListener(mListener);
	}

	@Test
	public void theStarPackOfTheShopIsNotedPendingAndAnsweredUnpaid() throws InterruptedException {
		ItemContainer.purge();
		BillingManager.registerBackendListener(mListener);
		Host host = Host.start();
		ShopMarketItem pack = (ShopMarketItem) ItemContainer.getInstance().getItemById(ItemPackMoney.PRESELECTED_PACKAGE);
		// the store answers from a thread of its own; a purchase needs its item details first
		long end = System.currentTimeMillis() + 5000;
		while (!mItemInformation && System.currentTimeMillis() < end) {
			host.idle();
			Thread.sleep(50);
		}
		host.idle();
		mFailures.clear();

		pack.requestPayment(host.activity);
		host.idle();

		assertEquals(Arrays.asList("bundle_stars_04 ERROR_USER_CANCELED"), mFailures);
		SharedPreferences preferences = host.activity.getPreferences(Context.MODE_PRIVATE);
		// one pack of the fourth kind is pending for the pasture (none open: -1), no stars came
		assertEquals(0x1000, preferences.getInt("PendingItems-1", 0));
		for (String key : preferences.getAll().keySet()) {
			assertFalse(key, key.startsWith("TutorialValue"));
		}
	}
}
