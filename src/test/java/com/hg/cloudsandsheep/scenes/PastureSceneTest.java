/*
 * Starts the game, taps Play, and follows the new pasture frame by frame from the moment the
 * activity has one, before it becomes the running scene. It waits until any sheep walks, noting
 * the first cloud's x when clouds first appear. It then waits for the scene to run and checks that
 * the cloud moved right and that a single sign stands, the welcome sign, unread.
 */
package com.hg.cloudsandsheep.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCDirector;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.Settings;
import com.hg.cloudsandsheep.objects.Cloud;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.framework.FrameworkWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 21: the new pasture that the main menu's Play opens on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class PastureSceneTest {

	@Test
	public void aNewPastureHasItsWelcomeSignAndItsSheepWalkAndItsCloudsDriftWithTheWind() {
		Host host = Host.start();
		FrameworkWrapper.setGDPRConsent(2);
		host.frames(4);
		host.tap(330, 150);
		// from the moment it is made, as it fades in: each sheep sets off for a first walk, and
		// the clouds drift with the wind, to the right
		PastureScene scene = null;
		Cloud cloud = null;
		float x = 0;
		boolean walked = false;
		// Fifteen seconds of wall-clock time bound the wait; the scene and its clouds may be
		// missing in the first frames, hence the null checks.
		long end = System.currentTimeMillis() + 15000;
		while (!walked && System.currentTimeMillis() < end) {
			host.frame();
			scene = host.activity.getPastureScene();
			if (scene != null && scene.mClouds != null && !scene.mClouds.isEmpty()) {
				if (cloud == null) {
					cloud = scene.mClouds.get(0);
					// Only the first cloud seen is followed, and its x is taken once, at that
					// first sight.
					x = cloud.getWorldPosition().x;
				}
				for (Sheep sheep : scene.getSheepList()) {
					walked |= sheep.isWalking();
				}
			}
		}
		assertTrue(walked);
		assertEquals(Settings.getInstance().pastureSheepCount, scene.getSheepList().size());

		// once it runs, the welcome sign stands on it, unread
		end = System.currentTimeMillis() + 10000;
		// Waits up to ten seconds for the director to run this very scene.
		while (CCDirector.sharedDirector().runningScene() != scene && System.currentTimeMillis() < end) {
			host.frame();
		}
		host.frames(1);
		// Compared with the x first noted, the cloud now stands further right.
		assertTrue(cloud.getWorldPosition().x > x);
		assertEquals(1, scene.getSignCount());
		assertEquals(SignManager.SIGN_STATE_ACTIVE_UNREAD, scene.signManager.getSign(SignManager.SIGN_ID_WELCOME).getState());
	}
}
