/*
 * enable adds the toy sheep and the soccer ball to category 3, at positions 170 and 150, so the
 * ball sorts before the toy sheep although it is added second. ItemPackMoney then registers its
 * items with the main group instance. Both items spawn a scene item at a point that
 * makeBestPropPoint writes into the item's own reused point buffer.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.ItemBallSoccer;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemToySheep;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Registers the second of the two further packs of shop items: the toy sheep, unlocked by its
 * sign, and the soccer ball of the soccer scenario; then the items bought with real money, which
 * nothing else registers.
 */
public class ItemPack2 {

	public static void enable() {
		ItemContainer container = ItemContainer.getInstance();
		container.addItem(new ToySheep(), 3, 170);
		container.addItem(new BallSoccer(), 3, 150);

		ItemPackMoney.enable(MainGroup.getMainGroupInstance());
	}

	public static class ToySheep extends ShopItem {
		/**
		 * Reused on each drop, so each placement overwrites the last.
		 */
		private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();

		ToySheep() {
			mPrice = 20;
			mControlType = 1;
			mId = 34;
			mNameResId = R.string.item_toy_sheep_name;
			mDescResId = R.string.item_toy_sheep_description;
			mDefaultFrameName = "shop1_toysheep.png"; //$NON-NLS-1$
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics graphics, float x, float y) {
			// When no point is found, nothing spawns and no challenge success or haptic effect
			// plays.
			if (!scene.getMapGenerator().makeBestPropPoint(x, y, 70, mPointBuf)) {
				return false;
			}
			scene.spawnItem(mPointBuf.x, mPointBuf.y, new ItemToySheep(graphics));
			scene.challengeController.addSuccess(56);
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			return true;
		}
	}

	/**
	 * The ball between the ball (2) and the Halloween ball (36), unlocked by the soccer scenario
	 * (12) as that one is by the Halloween scenario.
	 */
	public static class BallSoccer extends ShopItem {
		private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();

		BallSoccer() {
			mPrice = 10;
			mControlType = 1;
			mId = 35;
			mNameResId = R.string.item_ball_soccer_name;
			mDescResId = R.string.item_ball_soccer_description;
			mDefaultFrameName = "shop1_ball2.png"; //$NON-NLS-1$
			// unlockDefaultItems skips unlock type 5, so a pasture that skips the tutorial does
			// not get this ball.
			mUnlockType = 5;
			mUnlockCounter = 12;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics graphics, float x, float y) {
			// Like the other balls, it spawns at whatever point the search leaves.
			scene.getMapGenerator().makeBestPropPoint(x, y, 70, mPointBuf);
			// The search result is ignored, so this always spawns and returns true.
			scene.spawnItem(mPointBuf.x, mPointBuf.y, new ItemBallSoccer(graphics));
			HapticPlayer.createWithEffectId(26, 7, 7, 4, 0).play();
			return true;
		}
	}
}
