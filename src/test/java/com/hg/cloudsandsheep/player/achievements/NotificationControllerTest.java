package com.hg.cloudsandsheep.player.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.player.Progression;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pasture's records announced, one notification after the other, and the premium gift. */
@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest {

	private final PastureScene scene = Progression.pasture().scene;
	private final NotificationController notifications = new NotificationController(scene);

	/** Taps the current notification away; returns whether there was one. */
	private boolean tapAway() {
		NotificationPopup popup = notifications.display.getCurrentNotification();
		if (popup == null) {
			return false;
		}
		CGGeometry.CGPoint top = CGGeometry.CGPointMake(popup.position.x, popup.position.y - 5);
		assertTrue(popup.onTap(top));
		assertFalse(popup.onTap(CGGeometry.CGPointMake(top.x, 10)));
		notifications.display.advance();
		return true;
	}

	@Test
	public void aRecordFlockOrTossIsAnnouncedOnceAndTheNotificationsWaitTheirTurn() {
		notifications.updateFlockSize(4);
		assertNull(notifications.display.getCurrentNotification());
		notifications.updateFlockSize(5);
		// a sheep let go at 400 across, 200 up, flies 226 far
		notifications.updateToss(400, 0, 0, 0, 200);
		notifications.updateToss(300, 0, 0, 0, 200);
		notifications.updateFlockSize(4);
		notifications.updateFlockSize(6);

		assertTrue(tapAway());
		assertTrue(tapAway());
		assertFalse(tapAway());
	}

	@Test
	public void theRecordsOutlastSavingAndLoading() throws Exception {
		notifications.updateFlockSize(12);
		notifications.updateToss(400, 0, 0, 0, 200);
		byte[] block = notifications.saveBlock();

		NotificationController loaded = new NotificationController(scene);
		loaded.readBlock(block);
		loaded.updateFlockSize(12);
		loaded.updateToss(400, 0, 0, 0, 200);
		assertNull(loaded.display.getCurrentNotification());
		loaded.updateFlockSize(15);
		assertNotNull(loaded.display.getCurrentNotification());
	}

	@Test
	public void thePremiumGiftIsAStarWorthTwoHundredWithItsNotification() {
		notifications.display.showPremiumReward();
		assertEquals(200, scene.getHappyStars().get(0).getValue());
		assertTrue(tapAway());
	}
}
