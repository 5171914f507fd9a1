/*
 * Registers five more shop items with ItemContainer and implements their effects on a sheep or on
 * the pasture. IceCubes and HotWaterBottle attach a sprite to the sheep's item animation, and they
 * pass a larger amount to triggerItem when the sheep's need 5 is past a threshold. HypnosisGoggles
 * only triggers an animation and an item effect. Sled is gated both by the usual availability rule
 * and by the scene's scenario, which onChange refreshes. Tornado hands its whole effect to an
 * ActionTornado run on the scene, using the raw touch position.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemSled;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

public class ItemPack4 {
	
	public static void enable() {
		ItemContainer container = ItemContainer.getInstance();
		container.addItem(new IceCubes(), 1, 120);
		container.addItem(new HypnosisGoggles(), 1, 140);
		container.addItem(new Sled(), 3, 130);
		container.addItem(new HotWaterBottle(), 1, 110);
		container.addItem(new Tornado(), 3, 10);
	}
	
	public static class IceCubes extends ShopItem {
		public IceCubes() {
			mPrice = 3;
			mControlType = 2;
			mId = 45;
			mNameResId = 2131820975;
			mDescResId = 2131820915;
			mDefaultFrameName = "shop1_icecubes.png";
			mAvailable = false; // Has to be unlocked first
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics itemGraphics, Sheep sheep) {
			// Play animation on the sheep
			CCSprite sprite = CCSprite.spriteWithSpriteFrame(itemGraphics.getEmptyFrame());
			int item_anim;
			if(sheep.isDrenched()) {
				item_anim = 108;
			} else {
				item_anim = 107;
			}
			sheep.triggerItemAnimation(item_anim, sprite);
			
			// Larger bounty if it was used at the right situation
			if(sheep.getNeed(5) > 50.0f) {
				// With need 5 at 60 the amount is 75, while exactly 50 gives 25, because the test
				// is strict.
				sheep.triggerItem(5, 2, 75);
			} else {
				sheep.triggerItem(5, 2, 25);
			}
			
			// Run Action
			sprite.runAction(CCAction.action(ActionIceCubes.class));
			// Anchor and position are set after runAction; anchor (0, 0) at (0, 0) puts the
			// sprite's corner on the origin of the node that holds it.
			sprite.setAnchorPoint(0.0f, 0.0f);
			sprite.setPosition(0.0f, 0.0f);

			Sounds.getInstance().playSoundRandom(Sounds.LIST_ICE_CUBES, false, sheep, 1.0f, 0.0f, 60);
			HapticPlayer.createWithEffectId(26, 41, 41, 4, 0).play();
			return true;
		}
	}
	
	public static class HypnosisGoggles extends ShopItem {
		public HypnosisGoggles() {
			mPrice = 3;
			mControlType = 2;
			mId = 40;
			mNameResId = 2131820974;
			mDescResId = 2131820914;
			mDefaultFrameName = "shop1_hypnosis.png";
			mUnlockType = 5;
			mUnlockCounter = 14;
			mAvailable = false;
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics itemGraphics, Sheep sheep) {
			// No sprite is passed, and the effect is applied without checking the sheep's state,
			// so this use always returns true.
			sheep.triggerItemAnimation(103, null);
			sheep.triggerItem(6, 5, -90);
			Sounds.getInstance().playSoundRandom(Sounds.LIST_HYPNO_GLASSES, false, sheep, 1.0f, 0.0f, 60);
			HapticPlayer.createWithEffectId(26, 56, 56, 4, 0).play();
			return true;
		}
	}
	
	public static class Sled extends ShopItem {
		private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();
		/**
		 * Starts true, so the sled stays unavailable until onChange has seen the scene's scenario.
		 */
		private boolean mLockedByScenario = true;
		
		public Sled() {
			mPrice = 15;
			mControlType = 1;
			mId = 41;
			mNameResId = 2131820991;
			mDescResId = 2131820931;
			mDefaultFrameName = "shop1_sled.png";
			mUnlockType = 6;
			mUnlockCounter = 14;
			mAvailable = false;
		}
		
		@Override
		public boolean isAvailable() {
			// The scenario lock is checked first, so outside scenario 14 the sled is unavailable
			// even when the base rule would allow it.
			if(mLockedByScenario) {
				return false;
			}
			return super.isAvailable();
		}
		
		@Override
		public void onChange(PastureScene scene) {
			super.onChange(scene);
			// Recomputed on every change after super.onChange has run: scenario 14 clears the
			// lock, and any other scenario sets it.
			mLockedByScenario = scene.getScenario() != 14;
		}
		
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics itemGraphics, float positionX, float positionY) {
			// The sled is spawned at whatever position is in mPointBuf after this call, and true
			// is returned.
			scene.getMapGenerator().makeBestPropPoint(positionX, positionY, 70.0f, mPointBuf);
			scene.spawnItem(mPointBuf.x, mPointBuf.y, new ItemSled(itemGraphics));
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			return true;
		}
	}
	
	public static class HotWaterBottle extends ShopItem {
		public HotWaterBottle() {
			mPrice = 3;
			mControlType = 2;
			mId = 43;
			mNameResId = 2131820973;
			mDescResId = 2131820913;
			mDefaultFrameName = "shop1_hot_water_bottle.png";
			mAvailable = false; // Has to be unlocked first
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics itemGraphics, Sheep sheep) {
			CCSprite sprite = CCSprite.spriteWithSpriteFrame(itemGraphics.getEmptyFrame());
			// The animation is built here but only started at the end, chained with a scale to 0
			// over 0.26 seconds, so the sprite shrinks away once it has played.
			CCActionInterval.CCAnimate animAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
					itemGraphics.getHotWaterBottleAnimation(), false);

			// Play animation on the sheep
			int item_anim;
			if(sheep.isDrenched()) {
				item_anim = 106;
			} else {
				item_anim = 105;
			}
			sheep.triggerItemAnimation(item_anim, sprite);

			// Add bounty if the item was used in the right situation
			if(sheep.getNeed(5) < -50.0f) {
				// Mirror of IceCubes: a need of -60 gives 75, while -50 itself gives 25; the
				// middle argument is 1 here, against 2 there.
				sheep.triggerItem(5, 1, 75);
			} else {
				sheep.triggerItem(5, 1, 25);
			}
			
			// Run action
			sprite.runAction(CCActionInterval.CCSequence.actions(animAction,
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.26f, 0.0f)));
			// Centre anchor at (64, 34) in the holding node, unlike IceCubes' corner placement at
			// the origin.
			sprite.setAnchorPoint(0.5f, 0.5f);
			sprite.setPosition(64.0f, 34.0f);
			
			Sounds.getInstance().playSoundRandom(Sounds.LIST_HOT_WATER_BOTTLE, false, sheep, 1.0f, 0.0f, 60);
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			return true;
		}
	}
	
	public static class Tornado extends ShopItem {
		Tornado() {
			mPrice = 5;
			mControlType = 6;
			mId = 42;
			mNameResId = 2131820996;
			mDescResId = 2131820936;
			mDefaultFrameName = "shop1_tornado.png";
			// The only item in this pack that is available from the start; the other four set
			// mAvailable to false.
			mAvailable = true;
		}
		
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics itemGraphics, float positionX, float positionY) {
			// The action gets the unsnapped touch position; tag 99 lets it be found among the
			// scene's actions by that tag.
			CCAction tornado = new ActionTornado(scene, itemGraphics, positionX, positionY);
			tornado.setTag(99);
			scene.runAction(tornado);
			scene.challengeController.addSuccess(78);
			HapticPlayer.createWithEffectId(26, 91, 91, 4, 0).play();
			return true;
		}
	}
}
