/*
 * Runs BillingManager over the Google Play backend under Robolectric and records each listener
 * callback as one text line in mEvents, which the tests match. setUp starts an activity and the
 * framework, registers the listener and makes a fresh RSA pair. startBilling gives the public half
 * to the backend as its developer key, and boughtItem signs purchase records with a private half.
 * Each test places a purchase in BillingClient before startBilling, then checks the last event:
 * nothing bought reports user-canceled, a matching signature succeeds, and a foreign signature is
 * refused.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.hg.android.cocos2dx.Application;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.BillingError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

/** Job 41: purchases through the Google Play billing module, on a store that answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingBackendGooglePlayTest {
	/**
	 * Identifier under which every call here creates, addresses and disposes the billing module.
	 */
	private static final String KEY = "MyBilling";

	/** Notes the billing events, one line each. */
	private final ArrayList<String> mEvents = new ArrayList<String>();

	/**
	 * Each callback becomes one string, such as "item remove_ads $0.99" or "success
	 * bundle_stars_01 1". Restored events drop the quantity and item events drop the title, and
	 * support reports are not recorded at all.
	 */
	private final IBillingBackendListener mListener = new IBillingBackendListener() {
		public void onRequestPurchaseSuccess(String identifier, String itemIdentifier, int quantity) {
			mEvents.add("success " + itemIdentifier + " " + quantity);
		}

		public void onRequestPurchaseFailure(String identifier, String itemIdentifier, BillingError error) {
			mEvents.add("failure " + itemIdentifier + " " + error);
		}

		public void onTransactionRestored(String identifier, String itemIdentifier, int quantity) {
			mEvents.add("restored " + itemIdentifier);
		}

		public void onRestoreTransactionsFinished(String identifier) {
			mEvents.add("restore finished");
		}

		public void onInAppPurchaseSupported(String identifier, boolean supported) {
		}

		public void onItemInformation(String identifier, String itemIdentifier, String price, String title) {
			mEvents.add("item " + itemIdentifier + " " + price);
		}

		public void onReceivedItemInformation(String identifier) {
			mEvents.add("items received");
		}
	};

	private Application mActivity;
	private KeyPair mKeys;

	@Before
	public void setUp() throws Exception {
		mActivity = Robolectric.buildActivity(Application.class).setup().get();
		FrameworkWrapperPlatform.startup();
		BillingManager.registerBackendListener(mListener);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		mKeys = generator.generateKeyPair();
	}

	@After
	public void tearDown() {
		BillingManager.unregisterBackendListener(mListener);
		// Disposing the module under KEY after every test means the next test's startBilling
		// creates its own module from scratch.
		BillingManager.dispose(KEY);
	}

	/** Creates the module with the game's remove_ads and one stars bundle, signed for by mKeys. */
	private void startBilling() {
		HashMap<String, String> properties = new HashMap<String, String>();
		// The developer key is the Base64 of the public key's encoded form, which is what the
		// backend needs to check the signatures boughtItem makes with the matching private key.
		properties.put("googleplay.developer.key", Base64.getEncoder().encodeToString(mKeys.getPublic().getEncoded()));
		// The ".0" suffix indexes the first item of each kind: the stars bundle is consumable and
		// remove_ads is managed.
		properties.put(BillingManager.BACKEND_KEY_CONSUMABLE_ITEM + ".0", "bundle_stars_01");
		properties.put(BillingManager.BACKEND_KEY_MANAGED_ITEM + ".0", "remove_ads");
		assertTrue(BillingManager.create(KEY, FrameworkWrapperPlatform.Backends.BILLING_BACKEND_GOOGLE_PLAY, properties));
		// The order is create, init, then the item-information request. Idling lets the posted
		// work finish, so the item events are already in mEvents before any purchase.
		BillingManager.init(KEY);
		BillingManager.requestItemInformation(KEY);
		idle();
	}

	private void buy(String itemIdentifier) {
		BillingManager.requestPurchase(KEY, itemIdentifier);
		idle();
	}

	/** The store's record of a bought item, signed with the given key. */
	public static Purchase boughtItem(String productId, KeyPair keys) throws Exception {
		// The record has purchaseState 0 and a token made from the product, for example
		// "token-remove_ads".
		String json = "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"token-" + productId + "\",\"purchaseState\":0}";
		// SHA1withRSA signs the UTF-8 bytes of exactly this JSON. Changing any character of it
		// after signing would make the check against the developer key fail.
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(json.getBytes("UTF-8"));
		return new Purchase(json, Base64.getEncoder().encodeToString(signature.sign()));
	}

	/**
	 * Runs every task posted to Robolectric's main looper, which is how the backend's asynchronous
	 * answers reach the listener.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPurchaseIsPricedButNotPaidAndNothingIsRestored() {
		startBilling();
		buy("remove_ads");
		assertTrue(mEvents.contains("item remove_ads $0.99"));
		// Only the last event is checked. With nothing bought, the purchase ends as a user cancel.
		assertEquals("failure remove_ads ERROR_USER_CANCELED", mEvents.get(mEvents.size() - 1));

		BillingManager.requestRestorePurchases(KEY);
		idle();
		assertFalse(mEvents.contains("restored remove_ads"));
		// No restored event appears, and "restore finished" is the final line.
		assertEquals("restore finished", mEvents.get(mEvents.size() - 1));
	}

	@Test
	public void aBoughtItemPassesTheSignatureCheckAndIsGoneOnceConsumed() throws Exception {
		// The bought record must be in place before startBilling, so the module sees it when it
		// starts.
		BillingClient.setItemBought(mActivity, boughtItem("bundle_stars_01", mKeys));
		startBilling();
		buy("bundle_stars_01");
		assertEquals("success bundle_stars_01 1", mEvents.get(mEvents.size() - 1));

		// After consuming, a restore no longer reports the bundle.
		BillingManager.consumePurchase(KEY, "bundle_stars_01");
		idle();
		BillingManager.requestRestorePurchases(KEY);
		idle();
		assertFalse(mEvents.contains("restored bundle_stars_01"));
	}

	@Test
	public void aPurchaseSignedWithAnotherKeyIsRefused() throws Exception {
		// A second, independent key pair signs the record, so the developer key from mKeys cannot
		// verify it.
		KeyPair otherKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		BillingClient.setItemBought(mActivity, boughtItem("remove_ads", otherKeys));
		startBilling();
		buy("remove_ads");

		// A failed signature check surfaces as ERROR_DEVELOPER_ERROR, not as a user cancel.
		assertEquals("failure remove_ads ERROR_DEVELOPER_ERROR", mEvents.get(mEvents.size() - 1));
	}
}
