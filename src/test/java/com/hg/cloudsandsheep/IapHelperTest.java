package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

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

import java.util.ArrayList;
import java.util.Arrays;

/** Job 41: star bundles bought through the billing module, on a store that answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class IapHelperTest {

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

	private MainGroup mMain;
	private IapHelper mIapHelper;

	@Before
	public void setUp() {
		Robolectric.buildActivity(Application.class).create().get();
		ProductFlavorsManager.init();
		BillingManager.registerBackendListener(mListener);
		mMain = Robolectric.buildActivity(MainGroup.class).get();
		mIapHelper = new IapHelper(mMain);
	}

	@After
	public void tearDown() {
		BillingManager.unregisterBackendListener(mListener);
		mIapHelper.purge();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The billing module answers the support question from a thread of its own. */
	private void startBilling() throws InterruptedException {
		mIapHelper.onCreate();
		mIapHelper.onStart();
		long end = System.currentTimeMillis() + 5000;
		while (!mIapHelper.isBillingSupported() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(50);
		}
		idle();
	}

	@Test
	public void aPurchaseRequestIsAnsweredUnpaid() throws InterruptedException {
		startBilling();
		assertTrue(mIapHelper.isBillingSupported());
		// (the restore of a store without purchases reports a failure of no item)
		mFailures.clear();

		mIapHelper.requestPurchase("bundle_stars_01");
		idle();

		assertEquals(Arrays.asList("bundle_stars_01 ERROR_USER_CANCELED"), mFailures);
		assertEquals(0, mMain.getPreferences(Context.MODE_PRIVATE).getInt("TutorialValue0", 0));
		assertFalse(mIapHelper.isItemPurchased("remove_ads"));
	}
}
