/*
 * Follows star packs from the shop through the billing layer and back into the pasture's stars.
 * The first test stores a parental password before launch, opens the purchases from the HUD,
 * answers the lock dialog, and sees the listener get a cancelled purchase; the pack then waits as
 * pending until a reported payment credits it. The second sets up a Google Play billing backend
 * with a generated RSA key and two consumable items marked bought, then requests both packs and
 * checks the running total in the preferences and the HUD. mFailures gathers failure reports, and
 * the listener is unregistered after each test so it hears nothing from later ones.
 */
package com.hg.cloudsandsheep.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.menu.MenuHost;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.framework.BillingBackendGooglePlayTest;
import com.hg.framework.FrameworkWrapperPlatform;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.BillingError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

/**
 * Job 41: a star pack chosen in the shop's purchases, behind the parental lock, asked of the
 * store, which answers unpaid, and bought packs found by their store codes.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopMarketItemTest {

	private final ArrayList<String> mFailures = new ArrayList<String>();
	/**
	 * Records only failure reports, each as the item identifier and the error joined by a space.
	 * The other callbacks are ignored.
	 */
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
		}
	};

	@After
	public void tearDown() {
		// Registration goes through static BillingManager calls, so it is undone here even when a
		// test fails.
		BillingManager.unregisterBackendListener(mListener);
	}

	@Test
	public void aStarPackChosenInThePurchasesPassesTheParentalLockAndIsAnsweredUnpaid() {
		// the parental lock, as set in an earlier session
		RuntimeEnvironment.getApplication().getSharedPreferences(MainGroup.P_OPTIONS, Context.MODE_PRIVATE).edit()
				.putString("ParentalPassword", "1234").commit();
		Host host = Host.start();
		PastureScene scene = ShopGuiTest.toPasture(host);
		BillingManager.registerBackendListener(mListener);
		// the shop sign of the tutorial grants the shop
		scene.flockPermissions.setPermissionShop(true);

		// the HUD's star panel opens the purchases
		host.tap(420, 20);

		ShopMarketItem pack = (ShopMarketItem) ItemContainer.getInstance().getItemById(1004);
		ShopGuiTest.tapMiddle(host, MenuHost.find(scene.shopGui.getCategorySelect(), pack.getIcon()));
		AlertDialog lock = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(lock.isShowing());
		// The lock dialog opens before anything is asked of the store: no failure has arrived yet.
		assertTrue(mFailures.isEmpty());
		((EditText) lock.findViewById(R.id.parentalLockPasswordSet)).setText("1234");
		lock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle runs the main looper, so the store's answer reaches the listener before the
		// assertion.
		host.idle();

		// The unpaid answer arrives as a user cancel for the store code bundle_stars_04.
		assertEquals(Arrays.asList("bundle_stars_04 ERROR_USER_CANCELED"), mFailures);
		SharedPreferences preferences = host.activity.getPreferences(Context.MODE_PRIVATE);
		// one pack of the fourth kind is pending for this pasture, and no stars came
		assertEquals(0x1000, preferences.getInt("PendingItems0", 0));
		assertFalse(preferences.contains("TutorialValue0"));

		// a payment, as the store would report it, credits the pending pack
		host.activity.iapHelper.triggerBuySuccess(pack.getMarketCode(), 1, "#0");
		host.frame();
		// One frame applies the payment: TutorialValue0 goes from absent to 5000, the pending
		// count clears to 0, and the HUD's bought stars show the same 5000.
		assertEquals(5000, preferences.getInt("TutorialValue0", 0));
		assertEquals(0, preferences.getInt("PendingItems0", -1));
		assertEquals(5000, scene.hud.getBoughtHappyPoints());
	}

	@Test
	public void boughtStarPacksOfTheOlderAndTheManagedKindAreCreditedToThePastureBeingPlayed() throws Exception {
		Host host = Host.start();
		PastureScene scene = host.play();
		// the billing module with the key that the store signs the test's purchases with
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		HashMap<String, String> billing = new HashMap<String, String>();
		billing.put("googleplay.developer.key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		// Two consumables registered under the indexed keys .0 and .1.
		billing.put(BillingManager.BACKEND_KEY_CONSUMABLE_ITEM + ".0", "bundle_stars_2500");
		billing.put(BillingManager.BACKEND_KEY_CONSUMABLE_ITEM + ".1", "bundle_stars_01");
		BillingManager.create("MyBilling", FrameworkWrapperPlatform.Backends.BILLING_BACKEND_GOOGLE_PLAY, billing);
		BillingManager.init("MyBilling");
		BillingManager.requestItemInformation("MyBilling");
		// Both items are marked bought in the billing client before any request, each signed with
		// the test's keys.
		BillingClient.setItemBought(host.activity, BillingBackendGooglePlayTest.boughtItem("bundle_stars_2500", keys));
		BillingClient.setItemBought(host.activity, BillingBackendGooglePlayTest.boughtItem("bundle_stars_01", keys));
		// Lets the backend finish init and the item information request before the purchases.
		host.idle();
		SharedPreferences preferences = host.activity.getPreferences(Context.MODE_PRIVATE);

		// an older pack, which no category shows: a managed pack has its id
		host.activity.requestPurchase("bundle_stars_2500");
		host.idle();
		host.frame();
		// The first credit: 0 + 2500 = 2500.
		assertEquals(2500, preferences.getInt("TutorialValue0", 0));

		// a managed pack, asked for as the shop does
		((ShopMarketItem) ItemContainer.getInstance().getItemById(1001)).requestPayment(host.activity);
		host.idle();
		host.frame();
		assertEquals(3000, preferences.getInt("TutorialValue0", 0));
		// The HUD's bought stars match the stored total.
		assertEquals(3000, scene.hud.getBoughtHappyPoints());
	}
}
