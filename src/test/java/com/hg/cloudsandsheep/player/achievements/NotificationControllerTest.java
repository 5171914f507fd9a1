/*
 * Checks how NotificationController announces record flocks and tosses. Each record is announced
 * once, and the notifications queue and show one at a time. The records survive the save block.
 * The premium version's first-pasture gift counts as received only once the pause screen has saved
 * the game. The helpers build a fresh progression pasture for each controller and dismiss the
 * shown popup as a player would.
 */
package com.hg.cloudsandsheep.player.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.player.Progression;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pasture's records announced, one notification after the other; job 35, the premium gift. */
@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest {

	/** The records' controller, of the progression parts' pasture. */
	private static NotificationController notifications() {
		// Every call builds a new pasture, so controllers never share records.
		return new NotificationController(Progression.pasture().scene);
	}

	/** Taps the current notification away; returns whether there was one. */
	private static boolean tapAway(NotificationController notifications) {
		NotificationPopup popup = notifications.display.getCurrentNotification();
		if (popup == null) {
			return false;
		}
		// Five points above the popup's position is inside it; the second tap, at y 10, must not
		// be taken.
		CGGeometry.CGPoint top = CGGeometry.CGPointMake(popup.position.x, popup.position.y - 5);
		assertTrue(popup.onTap(top));
		assertFalse(popup.onTap(CGGeometry.CGPointMake(top.x, 10)));
		// advance brings the next queued notification forward, or none.
		notifications.display.advance();
		return true;
	}

	@Test
	public void aRecordFlockOrTossIsAnnouncedOnceAndTheNotificationsWaitTheirTurn() {
		NotificationController notifications = notifications();
		notifications.updateFlockSize(4);
		// A flock of four shows nothing.
		assertNull(notifications.display.getCurrentNotification());
		notifications.updateFlockSize(5);
		// a sheep let go at 400 across, 200 up, flies 226 far
		notifications.updateToss(400, 0, 0, 0, 200);
		// A shorter toss than the record is not announced.
		notifications.updateToss(300, 0, 0, 0, 200);
		// Falling back to four and then reaching six is checked against the best size reached.
		notifications.updateFlockSize(4);
		notifications.updateFlockSize(6);

		assertTrue(tapAway(notifications));
		assertTrue(tapAway(notifications));
		// All these calls together queue exactly two notifications.
		assertFalse(tapAway(notifications));
	}

	@Test
	public void theRecordsOutlastSavingAndLoading() throws Exception {
		PastureScene scene = Progression.pasture().scene;
		NotificationController notifications = new NotificationController(scene);
		notifications.updateFlockSize(12);
		notifications.updateToss(400, 0, 0, 0, 200);
		byte[] block = notifications.saveBlock();

		NotificationController loaded = new NotificationController(scene);
		// The loaded controller keeps the records 12 and 400, so repeating them shows nothing,
		// while 15 beats the flock record.
		loaded.readBlock(block);
		loaded.updateFlockSize(12);
		loaded.updateToss(400, 0, 0, 0, 200);
		assertNull(loaded.display.getCurrentNotification());
		loaded.updateFlockSize(15);
		assertNotNull(loaded.display.getCurrentNotification());
	}

	@Test
	public void theFirstPastureOfThePremiumVersionBringsItsGiftWhichCountsAsGivenOnceSaved() {
		Host host = Host.start();
		PastureScene pasture = host.play();
		host.frames(2);
		// Two seconds into the first pasture, the gift's 200 stars are on the counter.
		assertEquals(200, pasture.hud.getHappyPoints());
		SharedPreferences options = host.activity.getSharedPreferences(MainGroup.P_OPTIONS, Context.MODE_PRIVATE);
		assertFalse(options.contains(MainGroup.P_PREMIUM_GIFT_RECEIVED));

		// its notification goes with a tap; the pause screen saves the pasture, and the gift is given
		host.tap(240, 20);
		assertNull(pasture.notificationController.display.getCurrentNotification());
		host.frames(0.3);
		// The back key brings the pause screen, which saves; only then is the gift flag stored and
		// the activity no longer eligible.
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(options.contains(MainGroup.P_PREMIUM_GIFT_RECEIVED));
		assertFalse(host.activity.isEligibleForPremiumGift());
	}
}
