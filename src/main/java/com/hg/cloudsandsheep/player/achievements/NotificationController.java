package com.hg.cloudsandsheep.player.achievements;

import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.IOException;

/**
 * Achievement notifications of a pasture: tracks tosses and the flock size, queues the
 * notification popups and shows them through display. Saved as block 12.
 */
public class NotificationController {

	/**
	 * Shows the queued notifications one after the other.
	 */
	public class NotificationDisplay {

		public NotificationPopup getCurrentNotification() {
			throw new UnsupportedOperationException("gap");
		}

		/**
		 * Closes the current notification and shows the next one.
		 */
		public void advance() {
			throw new UnsupportedOperationException("gap");
		}

		public void showPremiumReward() {
			throw new UnsupportedOperationException("gap");
		}
	}

	public NotificationDisplay display = new NotificationDisplay();

	private PastureScene mScene;

	public NotificationController(PastureScene scene) {
		mScene = scene;
	}

	public void clear() {
		throw new UnsupportedOperationException("gap");
	}

	public void updateFlockSize(int flockSize) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Reports a tossed sheep: its falling speed, world position and height above the ground.
	 */
	public void updateToss(float speedX, float speedY, float worldX, float worldY, float height) {
		throw new UnsupportedOperationException("gap");
	}

	public void readBlock(byte[] data) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	public byte[] saveBlock() throws IOException {
		throw new UnsupportedOperationException("gap");
	}
}
