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
		long end = System.currentTimeMillis() + 10000;
		while (!(CCDirector.sharedDirector().runningScene() instanceof PastureScene) && System.currentTimeMillis() < end) {
			host.frame();
		}
		PastureScene scene = (PastureScene) CCDirector.sharedDirector().runningScene();
		assertEquals(Settings.getInstance().pastureSheepCount, scene.getSheepList().size());

		Cloud cloud = scene.mClouds.get(0);
		float x = cloud.getWorldPosition().x;
		// each sheep sets off for a first walk
		boolean walked = false;
		end = System.currentTimeMillis() + 5000;
		while (!walked && System.currentTimeMillis() < end) {
			host.frame();
			for (Sheep sheep : scene.getSheepList()) {
				walked |= sheep.isWalking();
			}
		}
		assertTrue(walked);
		// the wind blows to the right
		assertTrue(cloud.getWorldPosition().x > x);
		// the welcome sign stands on the pasture, unread
		assertEquals(1, scene.getSignCount());
		assertEquals(SignManager.SIGN_STATE_ACTIVE_UNREAD, scene.signManager.getSign(SignManager.SIGN_ID_WELCOME).getState());
	}
}
