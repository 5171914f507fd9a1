package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.hg.android.cocos2dx.Application;
import com.hg.framework.manager.InterstitialManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 44: rewarded videos over the Unity Ads stand-in, paid as stars to the game. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoConnectorTest {

	private MainGroup mMain;
	private RewardedVideoConnector mConnector;

	@Before
	public void setUp() {
		Robolectric.buildActivity(Application.class).create().get();
		mMain = Robolectric.buildActivity(MainGroup.class).get();
		mConnector = new RewardedVideoConnector(mMain);
		mConnector.init();
		idle();
	}

	@After
	public void tearDown() {
		mConnector.dispose();
		InterstitialManager.dispose("UnityAdsInterstitialsRewarded");
		InterstitialManager.dispose("DefaultInterstitials");
		InterstitialManager.dispose("UnityAdsInterstitials");
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aVideoWatchedToItsEndPaysItsRewardAsStars() {
		mConnector.prepareAds();
		idle();
		assertEquals(50, mConnector.getAvailableReward());

		mConnector.showNow();
		idle();

		assertEquals(0, mConnector.getAvailableReward());
		// no pasture open: the stars go to the last profile played, 0 at first
		assertEquals(50, mMain.getPreferences(Context.MODE_PRIVATE).getInt("TutorialValue0", 0));
	}

	@Test
	public void theOfferIsShownTenTimesADay() {
		for (int i = 0; i < 9; i++) {
			mConnector.signalBrandShowing();
		}
		assertTrue(mConnector.shouldShowBrandNow());

		mConnector.signalBrandShowing();

		assertFalse(mConnector.shouldShowBrandNow());
	}
}
