/*
 * Drives interstitial requests and shows through the manager and records every listener callback
 * as a string in mEvents, so each test compares the whole ordered sequence. setUp makes the
 * activity, builds the game's interstitial modules, and runs the main looper before registering
 * the listener, so setup callbacks stay out of mEvents. Backend answers are posted to the main
 * looper, so each test idles after a request or show before asserting. tearDown disposes the three
 * modules the game creates, so the next test builds them again.
 */
package com.hg.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hg.android.cocos2dx.Application;
import com.hg.cloudsandsheep.ProductFlavorsManager;
import com.hg.framework.listener.IInterstitialBackendListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The game's interstitials and rewarded videos, over the Unity Ads stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {

	final ArrayList<String> mEvents = new ArrayList<String>();
	/**
	 * Leaving the app is not recorded. The other callbacks add one string each, naming the
	 * identifier and any error or count.
	 */
	final IInterstitialBackendListener mListener = new IInterstitialBackendListener() {
		@Override
		public void onFailedToReceiveInterstitial(String identifier, InterstitialManager.InterstitialErrors error) {
			mEvents.add("failed " + identifier + " " + error);
		}

		@Override
		public void onInterstitialDismissed(String identifier) {
			mEvents.add("dismissed " + identifier);
		}

		@Override
		public void onInterstitialReceived(String identifier) {
			mEvents.add("received " + identifier);
		}

		@Override
		public void onLeaveApplication(String identifier) {
		}

		@Override
		public void onPresentInterstitial(String identifier) {
			mEvents.add("present " + identifier);
		}

		@Override
		public void onRewardedInterstitialFinished(String identifier, int rewardCount) {
			mEvents.add("rewarded " + identifier + " " + rewardCount);
		}

		@Override
		public void onRewardedInterstitialReceived(String identifier, int maxRewardsCount) {
			mEvents.add("reward offered " + identifier + " " + maxRewardsCount);
		}
	};

	@Before
	public void setUp() {
		Robolectric.buildActivity(Application.class).create().get();
		// the listeners of the activities of earlier tests
		InterstitialManager.getBackendListeners().clear();
		ProductFlavorsManager.initInterstitials();
		// Runs the module setup posted to the main looper before the listener joins.
		idle();
		InterstitialManager.registerBackendListener(mListener);
	}

	@After
	public void tearDown() {
		InterstitialManager.unregisterBackendListener(mListener);
		InterstitialManager.dispose("UnityAdsInterstitialsRewarded");
		InterstitialManager.dispose("DefaultInterstitials");
		InterstitialManager.dispose("UnityAdsInterstitials");
		// Runs whatever the disposals posted, so nothing reaches the next test.
		idle();
	}

	private static void idle() {
		// Runs every task pending on the main looper, which is where the backends' callbacks
		// arrive.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theDefaultInterstitialsShowAPlainInterstitialOfTheNetworkTheyPick() {
		InterstitialManager.requestInterstitial("DefaultInterstitials");
		idle();
		InterstitialManager.showInterstitial("DefaultInterstitials");
		idle();

		// The events carry the identifier of the picked network's module, not
		// "DefaultInterstitials".
		assertEquals(Arrays.asList(
				"received UnityAdsInterstitials",
				"present UnityAdsInterstitials",
				"dismissed UnityAdsInterstitials"), mEvents);
	}

	@Test
	public void theDefaultInterstitialsStillGetAnAdAfterTheUserLeftTheAppThroughOne() {
		// A copy is looped over, so a listener that unregisters during the call does not change
		// the list being iterated.
		for (IInterstitialBackendListener listener : new ArrayList<IInterstitialBackendListener>(InterstitialManager.getBackendListeners())) {
			listener.onLeaveApplication("UnityAdsInterstitials");
		}

		InterstitialManager.requestInterstitial("DefaultInterstitials");
		idle();

		assertEquals(Arrays.asList("received UnityAdsInterstitials"), mEvents);
	}

	@Test
	public void aRequestBeforeTheSdkIsStartedFails() {
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("unityads.game.id", "0");
		properties.put("unityads.ad.unit.id", "Interstitial_Android");
		// This module is created without the game's start-up, so its SDK is never started.
		InterstitialManager.create("NotStarted", "com.hg.framework.InterstitialBackendUnityAds", properties);

		InterstitialManager.requestInterstitial("NotStarted");
		idle();
		// Disposed here because tearDown only disposes the game's own three modules.
		InterstitialManager.dispose("NotStarted");

		assertEquals(Arrays.asList("failed NotStarted INTERSTITIAL_ERROR_INITIALIZE_FAILED"), mEvents);
	}
}
