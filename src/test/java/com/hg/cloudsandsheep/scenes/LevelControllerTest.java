package com.hg.cloudsandsheep.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.google.android.gms.games.Games;
import com.hg.android.cocos2d.CCDirector;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.menu.StatisticsScreen;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.listener.IInterstitialBackendListener;
import com.hg.framework.manager.InterstitialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The end of a level (jobs 45 to 47): its score goes to the leaderboard, the first one asks once
 * for a rating and the next ones say well done; with ads off no interstitial comes between.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelControllerTest {

	/** The interstitials requested, as the interstitial modules answer them. */
	private final ArrayList<String> mRequested = new ArrayList<String>();
	private final IInterstitialBackendListener mInterstitials = new IInterstitialBackendListener() {
		public void onFailedToReceiveInterstitial(String identifier, InterstitialManager.InterstitialErrors error) {
			mRequested.add(identifier);
		}

		public void onInterstitialReceived(String identifier) {
			mRequested.add(identifier);
		}

		public void onInterstitialDismissed(String identifier) {
		}

		public void onLeaveApplication(String identifier) {
		}

		public void onPresentInterstitial(String identifier) {
		}

		public void onRewardedInterstitialFinished(String identifier, int rewardCount) {
		}

		public void onRewardedInterstitialReceived(String identifier, int maxRewardsCount) {
		}
	};

	/** The loading screen, left by its play button once it shows (a signed-in player's way). */
	private static PastureScene throughLoading(Host host) {
		for (int i = 0; i < 40 && !(CCDirector.sharedDirector().runningScene() instanceof PastureScene); i++) {
			host.frames(0.5);
			host.tap(450, 290);
		}
		return (PastureScene) CCDirector.sharedDirector().runningScene();
	}

	private static String title() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	@Test
	public void aFinishedLevelSendsItsScoreAsksOnceForARatingAndShowsNoInterstitial() {
		// the player may skip the tutorial, so only the ads being off keep interstitials away
		RuntimeEnvironment.getApplication().getSharedPreferences(MainGroup.P_OPTIONS, Context.MODE_PRIVATE).edit()
				.putBoolean(MainGroup.P_ALLOW_SKIP_TUTORIAL, true).commit();
		Host host = Host.start();
		FrameworkWrapper.setGDPRConsent(2);
		InterstitialManager.registerBackendListener(mInterstitials);
		host.frames(4);
		// signed in to Play Games from the main menu, then Start and the loading screen's play
		host.tap(400, 26);
		host.frames(0.5);
		host.tap(330, 150);
		PastureScene scene = throughLoading(host);

		// the full level sign's scenario chosen
		scene.levelControl.advanceLevel(0);
		host.frames(1);
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof StatisticsScreen);
		final long[] best = { -1 };
		Games.getLeaderboardsClient(host.activity, host.activity.googlePlusHelper.getHelper().getSignInAccount())
				.loadPlayerCenteredScores("LEADERBOARD_ID_PLACEHOLDER", 2, 3, 25)
				.addOnSuccessListener(data -> best[0] = data.get().getScores().get(0).getRawScore());
		host.idle();
		assertEquals(scene.levelControl.calculateCurrentScore(), best[0]);
		assertEquals("Rate this game", title());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(host.activity.getPreferences(Context.MODE_PRIVATE).getBoolean(MainGroup.P_FORCED_RATEME, false));

		// its OK leads to the next level, and the end of that one only says well done
		host.tap(410, 252);
		PastureScene next = throughLoading(host);
		next.levelControl.advanceLevel(0);
		host.frames(1);
		assertEquals("Well done", title());
		assertFalse(host.activity.hasShowAds());
		assertEquals(0, next.getAdHeight(), 0);
		assertTrue(mRequested.isEmpty());

		// Back pressed twice within one frame closes the statistics with one bonus
		host.key(KeyEvent.KEYCODE_BACK);
		int stars = next.hud.getHappyPoints();
		for (int i = 0; i < 2; i++) {
			host.glView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			host.glView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		host.frame();
		assertEquals(stars + 3 * next.getSheepList().size(), next.hud.getHappyPoints());
	}
}
