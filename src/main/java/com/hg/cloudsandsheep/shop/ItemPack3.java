/*
 * Registers four themed shop items with the shared ItemContainer singleton and defines what each
 * one does when used. Each constructor sets the item's price, id, text resources, icon frame and
 * unlock rule, and the overridden targetArea or targetSheep hook carries out the effect. The area
 * items pass the touch point to the scene's map generator, which writes a prop position into a
 * per-item point buffer. They then either spawn a scene item or build a PropSprite around a prop
 * and add it to the scene. Broom acts on a single sheep instead, and successful uses play a haptic
 * effect, some also reporting a challenge success.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.ItemBallHalloween;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.props.CandyProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.PumpkinProp;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

public class ItemPack3 {
	
	public static void enable() {
		// Each call creates one item object here, so an item's point buffer is shared by every use
		// made through that object.
		ItemContainer container = ItemContainer.getInstance();
		container.addItem(new BallHalloween(), 3, 160);
		container.addItem(new Broom(), 1, 160);
		container.addItem(new Candy(), 2, 100);
		container.addItem(new Pumpkin(), 2, 120);
	}
	
	public static class BallHalloween extends ShopItem {
		/**
		 * Scratch point that makeBestPropPoint overwrites with the chosen spawn position on each
		 * use.
		 */
		private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();
		
		BallHalloween() {
			mPrice = 10;
			mControlType = 1;
			mId = 36;
			mNameResId = 2131820956;
			mDescResId = 2131820896;
			mDefaultFrameName = "shop1_ball3.png";
			mUnlockType = 5;
			mUnlockCounter = 13;
		}
		
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics itemGraphics, float positionX, float positionY) {
			// The touch point goes in with 70.0f as the third argument, and the spawn on the next
			// line reads the resulting position back out of mPointBuf.
			scene.getMapGenerator().makeBestPropPoint(positionX, positionY, 70.0f, mPointBuf);
			scene.spawnItem(mPointBuf.x, mPointBuf.y, new ItemBallHalloween(itemGraphics));
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			// Returns true unconditionally, so this use always reports success to the caller.
			return true;
		}
		
	}
	
	public static class Broom extends ShopItem {
		Broom() {
			mPrice = 5;
			mControlType = 2;
			mId = 37;
			mNameResId = 2131820962;
			mDescResId = 2131820902;
			mDefaultFrameName = "shop1_witch.png";
			mUnlockType = 5;
			mUnlockCounter = 13;
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics itemGraphics, Sheep sheep) {
			// The general item trigger runs first, whatever the broom outcome is; feedback, sound
			// and the challenge success follow only when triggerItemBroom returns true.
			sheep.triggerItem(0, 1, 5);
			boolean result = sheep.triggerItemBroom(itemGraphics);
			if(result) {
				HapticPlayer.createWithEffectId(26, 7, 7, 4, 0).play();
				scene.challengeController.addSuccess(70);
				Sounds.getInstance().playSoundRandom(Sounds.LIST_WITCH, false, sheep, 1, 0, 90);
			}
				
			// The broom result is handed back to the caller, so a false from the sheep makes the
			// whole use return false.
			return result;
		}
	}
	
	public static class Candy extends ShopItem {
		private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();
		
		Candy() {
			mPrice = 6;
			mControlType = 1;
			mId = 38;
			mNameResId = 2131820965;
			mDescResId = 2131820905;
			mDefaultFrameName = "shop1_candy.png";
			mUnlockType = 5;
			mUnlockCounter = 13;
		}
		
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics itemGraphics, float positionX, float positionY) {
			// If no prop point is found, the candy is not placed and false is returned before any
			// sprite is created.
			if(!scene.getMapGenerator().makeBestPropPoint(positionX, positionY, 70.0f, mPointBuf)) {
				return false;
			}
			float x = mPointBuf.x;
			float y = mPointBuf.y;
			
			// The sprite must exist before the prop because the prop takes it in its constructor;
			// spawnAt then places both at the snapped point, and addProp puts them in the scene.
			PropSprite sprite = new PropSprite(scene);		
			CandyProp prop = new CandyProp(itemGraphics, sprite, 75.0f, CandyProp.POISON_FACTOR);
			sprite.spawnAt(x, y, prop);
			
			scene.addProp(sprite);
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			scene.challengeController.addSuccess(68);
			return true;
		}	
	}
	
	public static class Pumpkin extends ShopItem {
		private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();
		
		Pumpkin() {
			mPrice = 10;
			mControlType = 1;
			mId = 39;
			mNameResId = 2131820985;
			mDescResId = 2131820925;
			mDefaultFrameName = "shop1_pumpkin.png";
			mUnlockType = 5;
			mUnlockCounter = 13;
		}
		
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics itemGraphics, float positionX, float positionY) {
			// Same placement flow as Candy, but with 150.0f for the prop and no challenge success
			// reported.
			if(!scene.getMapGenerator().makeBestPropPoint(positionX, positionY, 70.0f, mPointBuf)) {
				return false;
			}
			float x = mPointBuf.x;
			float y = mPointBuf.y;
			
			PropSprite sprite = new PropSprite(scene);
			PumpkinProp prop = new PumpkinProp(itemGraphics, sprite, 150.0f);
			sprite.spawnAt(x, y, prop);
			
			scene.addProp(sprite);
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			return true;
		}	
	}
}
