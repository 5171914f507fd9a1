/*
 * Checks three behaviours: the GDPR dialog answers its listener once, a repeated display-cutout
 * change notifies safe-area listeners once, and the property readers fall back to their defaults.
 * setUp resets the game with Host.cleanStart, creates a fresh activity and starts the platform.
 * The activity only goes through create, not full setup. Each test records callbacks as text in
 * mEvents and compares the whole list.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Insets;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.hg.android.cocos2dx.Application;
import com.hg.cloudsandsheep.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Consent dialogs, safe-area changes and the module properties. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkWrapperTest {

	Activity mActivity;
	/**
	 * Shared by the listeners and compared whole, so any extra or repeated callback fails the
	 * test.
	 */
	final ArrayList<String> mEvents = new ArrayList<String>();

	@Before
	public void setUp() {
		// a new launch: the listeners of the game's earlier launches are gone
		Host.cleanStart();
		mActivity = Robolectric.buildActivity(Application.class).create().get();
		FrameworkWrapperPlatform.startup();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(int button) {
		// Clicks a button on the most recent AlertDialog, then idles so the result posted by the
		// click reaches the listener.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void theGdprAnswerReachesTheWaitingListenerOnce() {
		FrameworkWrapperPlatform.GDPRDialogListener listener = new FrameworkWrapperPlatform.GDPRDialogListener() {
			@Override
			public void onGDPRButtonClicked(boolean result) {
				mEvents.add("gdpr " + result);
			}
		};
		FrameworkWrapperPlatform.displayGDPRDialog(listener, false, false);
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		// The listener has already had its answer, so this later fire must not reach it again, and
		// the list keeps its single entry.
		FrameworkWrapperPlatform.fireGDPRCallback(false);

		assertEquals(Arrays.asList("gdpr true"), mEvents);
	}

	@Test
	public void aChangedDisplayCutoutReachesTheSafeAreaListenersOnce() {
		FrameworkWrapperPlatform.SafeAreaChangeListener listener = new FrameworkWrapperPlatform.SafeAreaChangeListener() {
			@Override
			public void onSafeAreaChanged() {
				mEvents.add("safe area");
			}
		};
		FrameworkWrapperPlatform.addSafeAreaChangeListener(listener);
		idle();
		View decorView = mActivity.getWindow().getDecorView();
		// The cutout has a left inset of 48 and no other bounds.
		WindowInsets insets = new WindowInsets.Builder()
				.setDisplayCutout(new DisplayCutout(Insets.of(48, 0, 0, 0), null, null, null, null))
				.build();
		decorView.dispatchApplyWindowInsets(insets);
		// The same insets are dispatched twice, but only one "safe area" event is expected.
		decorView.dispatchApplyWindowInsets(insets);
		// The listener is removed afterwards so that later insets in this process do not reach it.
		FrameworkWrapperPlatform.removeSafeAreaChangeListener(listener);
		idle();

		assertEquals(Arrays.asList("safe area"), mEvents);
	}

	@Test
	public void aMissingOrMalformedPropertyGivesTheDefault() {
		HashMap<String, String> properties = new HashMap<String, String>();
		// "1" reads as true and "no" reads as false against a default of true. An absent key or a
		// null map gives the default, and "fifty" is not a number, so the integer reader returns
		// 7.
		properties.put("use.rewarded.video", "1");
		properties.put("offline.version", "no");
		properties.put("unityads.reward.amount", "fifty");

		assertTrue(FrameworkWrapper.getBooleanProperty("use.rewarded.video", properties, false));
		assertFalse(FrameworkWrapper.getBooleanProperty("offline.version", properties, true));
		assertTrue(FrameworkWrapper.getBooleanProperty("premium.version", properties, true));
		assertTrue(FrameworkWrapper.getBooleanProperty("premium.version", null, true));
		assertEquals(7, FrameworkWrapper.getIntegerProperty("unityads.reward.amount", properties, 7));
	}
}
