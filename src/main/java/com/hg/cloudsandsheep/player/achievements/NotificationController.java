/*
 * Holds a pasture's two records and turns a new record into a queued notification.
 * NotificationDisplay shows one popup at a time at the top of the scene and keeps the rest in
 * order. Advance, called from outside, closes the current popup and brings on the next. The
 * records are saved and read as a pair of values, but the queue is not saved.
 */
package com.hg.cloudsandsheep.player.achievements;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Achievement notifications of a pasture: tracks tosses and the flock size, queues the
 * notification popups and shows them through display. Saved as block 12.
 * <p>
 * The pasture's records are the largest flock it had and the farthest toss. A flock that first
 * reaches one of the FLOCK_SIZES, and a toss that first goes past another TOSS_STEP, are
 * announced. The premium version's gift is announced as well.
 */
public class NotificationController {

	/** Flock sizes whose first reaching is announced. */
	private static final int[] FLOCK_SIZES = { 5, 10, 15, 20, 25, 30, 40, 50, 75, 100 };
	/** A toss record is announced each time it goes past another multiple of this distance. */
	private static final float TOSS_STEP = 100;
	/** Tosses shorter than this are no record worth announcing. */
	private static final float TOSS_MINIMUM = 200;
	/** Toss distances are shown in tenths of world units. */
	private static final float TOSS_UNIT = 10;
	/** Happy points of the premium version's gift. */
	private static final int PREMIUM_REWARD = 200;
	/** Z order of the notifications in the scene: over the HUD, under sign popups. */
	private static final int NOTIFICATION_Z = 140;
	/** Space between the notification and the top of the screen. */
	private static final float MARGIN_TOP = 4;

	/**
	 * Shows the queued notifications one after the other.
	 */
	public class NotificationDisplay {

		/**
		 * Null while nothing is shown. Enqueue checks it to decide between showing a popup now and
		 * waiting.
		 */
		private NotificationPopup mCurrent;
		private ArrayList<NotificationPopup> mQueue = new ArrayList<NotificationPopup>();

		public NotificationPopup getCurrentNotification() {
			return mCurrent;
		}

		/**
		 * Closes the current notification and shows the next one.
		 */
		public void advance() {
			if (mCurrent != null) {
				// Removes the popup from the scene together with its actions.
				mCurrent.removeFromParentAndCleanup(true);
				mCurrent = null;
			}
			if (!mQueue.isEmpty()) {
				// Popups are shown first in, first out.
				show(mQueue.remove(0));
			}
		}

		/** The premium version's gift: a star worth its happy points, with its notification. */
		public void showPremiumReward() {
			CGGeometry.CGSize size = mScene.getViewPortSize();
			// The gift's star appears at the middle of the screen.
			mScene.spawnHappyPointOnScreen(0.5f * size.width, 0.5f * size.height, PREMIUM_REWARD, false);
			enqueue(new NotificationPopup(mScene, "happypoint01.png", "+" + PREMIUM_REWARD));
		}

		/** Shows the notification now, or after those already waiting. */
		private void enqueue(NotificationPopup popup) {
			if (mCurrent == null) {
				show(popup);
			} else {
				mQueue.add(popup);
			}
		}

		private void show(NotificationPopup popup) {
			mCurrent = popup;
			popup.init();
			CGGeometry.CGSize size = mScene.getViewPortSize();
			// The popup is anchored at its top middle, so it hangs just under the ad space.
			popup.setPosition(0.5f * size.width, size.height - mScene.getAdHeight() - MARGIN_TOP);
			mScene.addChild(popup, NOTIFICATION_Z);
			Sounds.getInstance().playSoundRandom(Sounds.LIST_ACHIEVEMENT_POPUP, false, null, 1.0f, 0.0f, 90);
		}

		/** Takes every notification away. */
		private void clear() {
			mQueue.clear();
			// Emptying the queue first means advance only removes the current popup and shows
			// nothing new.
			advance();
		}
	}

	public NotificationDisplay display = new NotificationDisplay();

	private PastureScene mScene;
	/** The largest flock of the pasture so far. */
	private int mBestFlockSize = 0;
	/** The farthest toss of the pasture so far. */
	private float mBestToss = 0;

	public NotificationController(PastureScene scene) {
		mScene = scene;
	}

	/** Forgets the records and the notifications, for a new pasture. */
	public void clear() {
		mBestFlockSize = 0;
		mBestToss = 0;
		display.clear();
	}

	/** A flock size first reached is announced if it is one of the FLOCK_SIZES. */
	public void updateFlockSize(int flockSize) {
		// A size at or below the record is old news, including a repeat of the same size.
		if (flockSize <= mBestFlockSize) {
			return;
		}
		int best = mBestFlockSize;
		mBestFlockSize = flockSize;
		// Scans from the largest size down, so only the largest size passed is announced. For a
		// best of 8 and a new flock of 22, 20 is announced and 10 and 15 are skipped. For a best
		// of 20 and a flock of 24, 20 is found, is not above the best, and nothing is shown.
		for (int i = FLOCK_SIZES.length - 1; i >= 0; i--) {
			if (FLOCK_SIZES[i] <= flockSize) {
				if (FLOCK_SIZES[i] > best) {
					display.enqueue(new NotificationPopup(mScene, "signicon_18.png", "" + FLOCK_SIZES[i]));
				}
				return;
			}
		}
	}

	/**
	 * Reports a tossed sheep: its speed as it leaves the hand, its world position and its height
	 * above the ground. The toss goes as far as the sheep flies at that speed until it lands; a
	 * new record is announced when it goes past another TOSS_STEP. A toss solves the toss sign, and
	 * counts for the throw challenge.
	 */
	public void updateToss(float speedX, float speedY, float worldX, float worldY, float height) {
		// The sign and challenge type 1 count every toss, before the distance is checked.
		mScene.signManager.solveSign(SignManager.SIGN_ID_TOSS_SHEEP, worldX, worldY, height);
		mScene.challengeController.addSuccess(1);
		float gravity = mScene.getGravity();
		// This is the time a body launched upward at speedY from height h takes to fall to the
		// ground under gravity g: (v + √(v² + 2gh)) / g. With g = 100, v = 30 and h = 20, that is
		// (30 + 70) / 100 = 1 s. A speedX of 250 then gives a toss of 250.
		float flightTime = (speedY + (float) Math.sqrt(speedY * speedY + 2 * gravity * Math.max(0, height))) / gravity;
		float distance = Math.abs(speedX) * flightTime;
		if (distance <= mBestToss) {
			return;
		}
		float best = mBestToss;
		mBestToss = distance;
		// With a best of 250, a toss of 310 passes 300: 3 > 2, so 31 is shown. A toss of 190 is
		// below 200, so it becomes the record silently.
		if (distance >= TOSS_MINIMUM && Math.floor(distance / TOSS_STEP) > Math.floor(best / TOSS_STEP)) {
			display.enqueue(new NotificationPopup(mScene, "signicon_01.png", "" + Math.round(distance / TOSS_UNIT)));
		}
	}

	/** Reads what saveBlock stores: the largest flock, then the farthest toss. */
	public void readBlock(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// The reading order must match what saveBlock writes.
		mBestFlockSize = in.readInt();
		mBestToss = in.readFloat();
	}

	public byte[] saveBlock() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(mBestFlockSize);
		out.writeFloat(mBestToss);
		return bytes.toByteArray();
	}
}
