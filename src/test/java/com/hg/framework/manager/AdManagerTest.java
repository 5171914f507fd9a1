/*
 * Requests the "MyAds" banner through AdManager and clicks its remove-ads button, then expects the
 * listener's events in order: success, present, remove. The button is found by walking the
 * activity's view tree for the first ImageButton. ProductFlavorsManager.init runs after the
 * activity exists, and AdManager.init runs before requestAd. Idling the main looper lets the
 * banner's view be added to the window before the search.
 */
package com.hg.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.hg.android.cocos2dx.Application;
import com.hg.cloudsandsheep.ProductFlavorsManager;
import com.hg.framework.listener.IAdBackendListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The game's banner ("MyAds") over the Unity Ads stand-in, with its remove-ads button. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	/**
	 * Searches depth-first in child order and returns the first ImageButton found, or null if
	 * there is none. If another ImageButton came earlier in the tree, that one would be clicked
	 * instead of the remove button.
	 */
	private static ImageButton findButton(View view) {
		if (view instanceof ImageButton) {
			return (ImageButton) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ImageButton button = findButton(((ViewGroup) view).getChildAt(i));
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	@Test
	public void aRequestedBannerShowsAndItsRemoveButtonReachesTheListener() {
		Activity activity = Robolectric.buildActivity(Application.class).create().get();
		ProductFlavorsManager.init();
		final ArrayList<String> events = new ArrayList<String>();
		IAdBackendListener listener = new IAdBackendListener() {
			public void onPresentAd(String placement) { events.add("present " + placement); }
			public void onDismissAd(String placement) { events.add("dismiss " + placement); }
			public void onLeaveApplication(String placement) { events.add("leave " + placement); }
			public void onRequestAdSuccess(String placement) { events.add("success " + placement); }
			public void onRequestAdFailure(String placement, AdError error) { events.add("failure " + placement); }
			public void onPressRemoveAdButton(String placement) { events.add("remove " + placement); }
		};
		// as MainGroup.onCreateGame and showAd
		AdManager.init("MyAds");
		AdManager.registerBackendListener(listener);
		AdManager.requestAd("MyAds");
		shadowOf(Looper.getMainLooper()).idle();
		// A null result from the search would make performClick throw a NullPointerException.
		findButton(activity.getWindow().getDecorView()).performClick();
		// Unregistering and disposing keep this listener and module from reaching later tests in
		// the same process.
		AdManager.unregisterBackendListener(listener);
		AdManager.dispose("MyAds");

		// The whole list must match exactly, including the order of the three events.
		assertEquals(Arrays.asList("success MyAds", "present MyAds", "remove MyAds"), events);
	}
}
