/*
 * Checks that ProductFlavorsManager.init, run once an activity of the game's Application class
 * exists, registers each module under the name the game asks for. The default dialog request must
 * show an alert, the purchase dialog must be missing, the ad module must report its banner height,
 * and the billing module must tell consumable items from the rest.
 */
package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hg.android.cocos2dx.Application;
import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The flavour's set-up of the service modules, created by class name under the game's keys. */
@RunWith(RobolectricTestRunner.class)
public class ProductFlavorsManagerTest {

	@Test
	public void initCreatesTheModulesThatTheGameAsksFor() {
		// Ends anything a launch from another test left behind, before the modules are made.
		Host.cleanStart();
		// init needs an activity of the game's Application class to exist first.
		Robolectric.buildActivity(Application.class).create().get();

		ProductFlavorsManager.init();

		// MainGroup.onSuggestNotification's fallback popup is the information dialog
		assertTrue(DialogManager.requestDialog("DefaultDialog", DialogRequestType.DIALOG_REQUEST_TYPE_DEFAULT.ordinal()));
		// Runs the posted main-looper work before the alert is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Well done", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// the purchase dialog is not in this build
		assertFalse(DialogManager.requestDialog("MyPurchaseDialog", DialogRequestType.DIALOG_REQUEST_TYPE_FORCED.ordinal()));
		// a 320x50 banner in a 16 dp border, at density 1
		assertEquals(66, AdManager.getAdHeight("MyAds"));
		assertTrue(BillingManager.isItemConsumable("MyBilling", "bundle_stars_01"));
		assertFalse(BillingManager.isItemConsumable("MyBilling", "remove_ads"));
	}
}
