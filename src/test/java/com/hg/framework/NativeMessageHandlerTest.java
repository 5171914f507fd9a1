/*
 * Requests a default dialog through DialogManager, presses the negative button of the AlertDialog
 * that appears, and expects the registered listener to receive the dialog's identifier with the
 * button's index. setUp creates an activity and clears DialogManager's static listener list, since
 * listeners left by earlier tests in the same process would also be called. It then initialises
 * the product flavors before the test asks for "DefaultDialog" by name.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.hg.android.cocos2dx.Application;
import com.hg.cloudsandsheep.ProductFlavorsManager;
import com.hg.framework.listener.IDialogBackendListener;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The dialog manager's events reach the Java listeners registered with it. */
@RunWith(RobolectricTestRunner.class)
public class NativeMessageHandlerTest {

	final ArrayList<String> mEvents = new ArrayList<String>();

	@Before
	public void setUp() {
		Robolectric.buildActivity(Application.class).create().get();
		// the listeners of the activities of earlier tests
		DialogManager.getBackendListeners().clear();
		ProductFlavorsManager.init();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aDialogButtonReachesTheDialogListener() {
		IDialogBackendListener listener = new IDialogBackendListener() {
			public void onDialogButtonPressed(String identifier, int button) { mEvents.add(identifier + " " + button); }
		};
		DialogManager.registerBackendListener(listener);
		// The request type is passed as its ordinal, an int, not as the enum.
		DialogManager.requestDialog("DefaultDialog", DialogRequestType.DIALOG_REQUEST_TYPE_DEFAULT.ordinal());
		idle();
		// The dialog is shown only after idling, which is why the latest AlertDialog is looked up
		// here. The negative button arrives as button 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The listener is unregistered before the assertion so it cannot catch events from later
		// tests.
		DialogManager.unregisterBackendListener(listener);

		// the information dialog's back button is 1
		assertEquals(Arrays.asList("DefaultDialog 1"), mEvents);
	}
}
