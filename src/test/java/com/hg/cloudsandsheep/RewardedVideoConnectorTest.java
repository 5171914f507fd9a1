/*
 * Plays the real game as far as the pasture and follows the rewarded-video offer from its bubble
 * to the stars it pays. A separate test checks the connector's daily limit on a bare connector.
 */
package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.player.ShopBubbleRewardedVideo;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 44: the pasture's bubble offers a rewarded video, paid as stars once watched. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoConnectorTest {

	@Test
	public void thePasturesBubbleOffersAVideoWhoseRewardComesAsStars() {
		// A full launch that ends on a new pasture, with the menu and the privacy question behind
		// it.
		Host host = Host.start();
		PastureScene scene = host.play();
		// the shop sign of the tutorial grants the shop
		scene.flockPermissions.setPermissionShop(true);

		// a minute of play: the first look loads a video, the next offers it
		for (int i = 0; i < 2; i++) {
			// Setting the time since the last bubble to 60 seconds each round stands in for a
			// minute of waiting, so half a second of frames is enough for the pasture to look
			// again.
			ReflectionHelpers.setField(scene, "mTimeSinceLastSpeechBubbleFree", 60f);
			host.frames(0.5);
		}
		ShopBubbleRewardedVideo bubble = scene.hud.getShopBubbleRewardedVideo();
		assertTrue(bubble.visible());
		CCNode ok = ReflectionHelpers.getField(bubble, "mButton");
		// The button's centre in world points, origin bottom left.
		CGGeometry.CGPoint p = ok.convertToWorldSpace(CGGeometry.CGPointMake(ok.contentSize().width / 2, ok.contentSize().height / 2));
		// The y is turned against the 320-point screen height, because tap takes its origin at the
		// top left.
		host.tap(p.x, 320 - p.y);
		// One more frame, for the watched video's reward to be paid.
		host.frame();

		// The 50 stars are stored under this key in the activity's private preferences.
		assertEquals(50, host.activity.getPreferences(Context.MODE_PRIVATE).getInt("TutorialValue0", 0));
		assertEquals(50, scene.hud.getBoughtHappyPoints());
	}

	@Test
	public void theOfferIsShownTenTimesADay() {
		// The activity is built but never created; the connector needs nothing more.
		RewardedVideoConnector connector = new RewardedVideoConnector(Robolectric.buildActivity(MainGroup.class).get());
		// Nine showings leave the offer open; the tenth, below, closes it.
		for (int i = 0; i < 9; i++) {
			connector.signalBrandShowing();
		}
		assertTrue(connector.shouldShowBrandNow());

		connector.signalBrandShowing();

		assertFalse(connector.shouldShowBrandNow());
	}
}
