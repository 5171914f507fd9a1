package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.hg.android.cocos2dx.Application;
import com.hg.cloudsandsheep.ProductFlavorsManager;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.listener.IDialogBackendListener;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;
import com.hg.framework.manager.billing.BillingError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The billing and dialog managers' events reach the Java listeners registered with them. */
@RunWith(RobolectricTestRunner.class)
public class NativeMessageHandlerTest {

	final ArrayList<String> mEvents = new ArrayList<String>();

	@Before
	public void setUp() {
		Robolectric.buildActivity(Application.class).create().get();
		// the listeners of the activities of earlier tests
		BillingManager.getBackendListeners().clear();
		DialogManager.getBackendListeners().clear();
		ProductFlavorsManager.init();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPurchaseThatThePlayerCannotPayReachesTheBillingListenerAsCancelled() {
		IBillingBackendListener listener = new IBillingBackendListener() {
			public void onRequestPurchaseSuccess(String identifier, String item, int quantity) { mEvents.add("bought " + item); }
			public void onRequestPurchaseFailure(String identifier, String item, BillingError error) { mEvents.add("failed " + item + " " + error); }
			public void onTransactionRestored(String identifier, String item, int quantity) { mEvents.add("restored " + item); }
			public void onRestoreTransactionsFinished(String identifier) { mEvents.add("restore finished"); }
			public void onInAppPurchaseSupported(String identifier, boolean supported) { mEvents.add("supported " + supported); }
			public void onItemInformation(String identifier, String item, String price, String title) {
				if (item.equals("remove_ads")) mEvents.add(item + " " + price + " " + title);
			}
			public void onReceivedItemInformation(String identifier) { mEvents.add("items received " + identifier); }
		};
		BillingManager.registerBackendListener(listener);
		BillingManager.init("MyBilling");
		idle();
		BillingManager.requestItemInformation("MyBilling");
		idle();
		BillingManager.requestPurchase("MyBilling", "remove_ads");
		idle();
		BillingManager.unregisterBackendListener(listener);
		BillingManager.dispose("MyBilling");

		assertEquals(Arrays.asList(
				"remove_ads $0.99 remove_ads",
				"items received MyBilling",
				"failed remove_ads ERROR_USER_CANCELED"), mEvents);
	}

	@Test
	public void aDialogButtonReachesTheDialogListener() {
		IDialogBackendListener listener = new IDialogBackendListener() {
			public void onDialogButtonPressed(String identifier, int button) { mEvents.add(identifier + " " + button); }
		};
		DialogManager.registerBackendListener(listener);
		DialogManager.requestDialog("DefaultDialog", DialogRequestType.DIALOG_REQUEST_TYPE_DEFAULT.ordinal());
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		DialogManager.unregisterBackendListener(listener);

		// the information dialog's back button is 1
		assertEquals(Arrays.asList("DefaultDialog 1"), mEvents);
	}
}
