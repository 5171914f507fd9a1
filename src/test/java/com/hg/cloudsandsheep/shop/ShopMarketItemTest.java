package com.hg.cloudsandsheep.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.menu.MenuHost;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.BillingError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Job 41: a star pack chosen in the shop's purchases, behind the parental lock, asked of the
 * store, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopMarketItemTest {

	private final ArrayList<String> mFailures = new ArrayList<String>();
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
		assertTrue(mFailures.isEmpty());
		((EditText) lock.findViewById(R.id.parentalLockPasswordSet)).setText("1234");
		lock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();

		assertEquals(Arrays.asList("bundle_stars_04 ERROR_USER_CANCELED"), mFailures);
		SharedPreferences preferences = host.activity.getPreferences(Context.MODE_PRIVATE);
		// one pack of the fourth kind is pending for this pasture, and no stars came
		assertEquals(0x1000, preferences.getInt("PendingItems0", 0));
		assertFalse(preferences.contains("TutorialValue0"));

		// a payment, as the store would report it, credits the pending pack
		host.activity.iapHelper.triggerBuySuccess(pack.getMarketCode(), 1, "#0");
		host.frame();
		assertEquals(5000, preferences.getInt("TutorialValue0", 0));
		assertEquals(0, preferences.getInt("PendingItems0", -1));
		assertEquals(5000, scene.hud.getBoughtHappyPoints());
	}
}
