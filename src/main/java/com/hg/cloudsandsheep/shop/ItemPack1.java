/*
 * enable adds two ShopItem subclasses to the ItemContainer singleton in category 1, at sort
 * positions 20 and 40. Each constructor sets the price, control type, id, text resources and
 * frame, and each class overrides one targeting hook. Calling enable again replaces both items,
 * because addItem replaces an earlier item of the same id.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * Registers the first of the two further packs of shop items: the scissors and the goblet of
 * life, both unlocked by their signs.
 */
public class ItemPack1 {

	public static void enable() {
		ItemContainer container = ItemContainer.getInstance();
		container.addItem(new Scissors(), 1, 20);
		container.addItem(new GobletOfLife(), 1, 40);
	}

	/**
	 * Shears a sheep. The wool rises to the sky and becomes a cloud there, a thundercloud when it
	 * comes from a black sheep.
	 */
	public static class Scissors extends ShopItem {
		Scissors() {
			mPrice = 3;
			mControlType = 2;
			mId = 32;
			mNameResId = R.string.item_scissors_name;
			mDescResId = R.string.item_scissors_description;
			mDefaultFrameName = "shop1_scissors.png"; //$NON-NLS-1$
		}

		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics graphics, Sheep sheep) {
			sheep.triggerItemAnimation(105, null);
			// The wool node is built from this sheep, so it must run while the sheep is still in
			// the scene.
			scene.addWoolNode(sheep);
			scene.challengeController.addSuccess(53);
			Sounds.getInstance().playSoundRandom(Sounds.LIST_SCISSORS, false, sheep, 1, 0, 60);
			HapticPlayer.createWithEffectId(26, 7, 7, 4, 0).play();
			return true;
		}
	}

	/**
	 * Heals the whole flock at once: the goblet rises in the middle of the view wherever it was
	 * dropped, and lights up the sheep in view while it shines.
	 */
	public static class GobletOfLife extends ShopItem {
		GobletOfLife() {
			mPrice = 15;
			mControlType = 5;
			mId = 33;
			mNameResId = R.string.item_goblet_of_life_name;
			mDescResId = R.string.item_goblet_of_life_description;
			mDefaultFrameName = "shop1_goblet.png"; //$NON-NLS-1$
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics graphics, float x, float y) {
			// The drop point x and y are never used; the goblet gets only the scene and the
			// graphics.
			ActionGobletOfLife goblet = new ActionGobletOfLife(scene, graphics);
			goblet.spawn();
			// Tag 99 like the other item actions the scene runs.
			goblet.setTag(99);
			// Run by the scene itself, not by a node of the pasture.
			scene.runAction(goblet);
			HapticPlayer.createWithEffectId(26, 80, 80, 4, 0).play();
			return true;
		}
	}
}
