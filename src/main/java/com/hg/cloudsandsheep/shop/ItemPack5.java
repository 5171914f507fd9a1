/*
 * Registers five party-themed shop items and their effects. Several constructors choose their
 * unlock settings from LevelController.HAS_GOOGLE_PLAY_SCENARIO, so the unlock rule differs
 * between builds with and without that scenario. Placement items pass a touch or sheep position
 * through makeBestPropPoint, then either add a PropSprite or spawn a scene item. SurpriseCake also
 * ties its prop to the sheep that was targeted. Fireworks implements triggerBySlotMachine, which
 * takes an ItemSlotMachine and creates three rockets at that machine's sprite.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.ItemFireworks;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemSlotMachine;
import com.hg.cloudsandsheep.objects.Rocket;
import com.hg.cloudsandsheep.objects.props.BeeHiveProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.SurpriseCakeProp;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.LevelController;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

import java.util.Vector;

public class ItemPack5 {
	
	public static void enable() {
		ItemContainer container = ItemContainer.getInstance();
		container.addItem(new SurpriseCake(), 1, 80);
		container.addItem(new PartyHorn(), 1, 70);
		container.addItem(new BeeHive(), 2, 70);
		container.addItem(new Fireworks(), 3, 20);
		container.addItem(new SlotMachine(), 3, 30);
	}

	public static class SurpriseCake extends ShopItem {
		SurpriseCake() {
			mPrice = 12;
			mControlType = 7;
			mId = 46;
			mNameResId = 2131820995;
			mDescResId = 2131820935;
			mDefaultFrameName = "shop1_surprise.png";
			mUnlockType = 5;
			// The flag selects 15 or 11 as the unlock counter; the unlock type stays 5 either way.
			if(LevelController.HAS_GOOGLE_PLAY_SCENARIO) {
				mUnlockCounter = 15;
			} else {
				mUnlockCounter = 11;
			}
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics itemGraphics, Sheep sheep) {
			// Works from the sheep's world position, clamped to a y of at least 10 both before and
			// after snapping, so a y of 4 becomes 10 each time.
			float x = sheep.getWorldPosition().x;
			float y = sheep.getWorldPosition().y;
			if(y < 10.0f) {
				y = 10.0f;
			}
			// A fresh point is allocated on every use instead of a field buffer.
			CGGeometry.CGPoint point = new CGGeometry.CGPoint();
			if(!scene.getMapGenerator().makeBestPropPoint(x, y, 70.0f, point)) {
				return false;
			}
			x = point.x;
			y = point.y;
			if(y < 10.0f) {
				y = 10.0f;
			}
			
			PropSprite sprite = new PropSprite(scene);
			SurpriseCakeProp prop = new SurpriseCakeProp(itemGraphics, sprite, 350.0f);
			sprite.spawnAt(x, y, prop);
			
			scene.addProp(sprite);
			scene.challengeController.addSuccess(10);
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			
			// The sheep is linked only after the prop has been spawned and added to the scene, and
			// only when placement succeeded.
			prop.setSheep(sheep);
			
			return true;
		}
	}
	
	public static class PartyHorn extends ShopItem {
		public PartyHorn() {
			mPrice = 2;
			mControlType = 2;
			mId = 50;
			mNameResId = 2131820982;
			mDescResId = 2131820922;
			mDefaultFrameName = "shop1_party.png";
			mUnlockType = 5;
			// Unlock counter 15 with the scenario flag and 13 without; the unlock type is 5 in
			// both cases.
			if(LevelController.HAS_GOOGLE_PLAY_SCENARIO) {
				mUnlockCounter = 15;
			} else {
				mUnlockCounter = 13;
			}
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics itemGraphics, Sheep sheep) {
			// Like HypnosisGoggles, no sprite is passed and the use always returns true.
			sheep.triggerItemAnimation(117, null);
			sheep.triggerItem(0, 1, 10);
			Sounds.getInstance().playSoundRandom(Sounds.LIST_PARTY_HORN, false, sheep, 1.0f, 0.0f, 60);
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			scene.challengeController.addSuccess(87);
			return true;
		}
	}
	
	public static class BeeHive extends ShopItem {
		private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();
		
		BeeHive() {
			mId = 47;
			mControlType = 1;
			mDefaultFrameName = "shop1_bee1.png";
			mPrice = 15;
			mNameResId = 2131820959;
			mDescResId = 2131820899;
			// Here the flag changes the unlock type as well: type 5 with counter 15 when set, type
			// 1 with counter 9 otherwise.
			if(LevelController.HAS_GOOGLE_PLAY_SCENARIO) {
				mUnlockType = 5;
				mUnlockCounter = 15;
			} else {
				mUnlockType = 1;
				mUnlockCounter = 9;
			}
		}
		
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics itemGraphics, float positionX, float positionY) {
			// On failure nothing is spawned and false is returned; on success the parameters are
			// overwritten with the snapped point before spawning.
			if(!scene.getMapGenerator().makeBestPropPoint(positionX, positionY, 70.0f, mPointBuf)) {
				return false;
			}
			positionX = mPointBuf.x;
			positionY = mPointBuf.y;
			PropSprite sprite = new PropSprite(scene);
			BeeHiveProp prop = new BeeHiveProp(itemGraphics, sprite);
			sprite.spawnAt(positionX, positionY, prop);
			
			scene.addProp(sprite);
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			return true;
		}
	}
	
	public static class Fireworks extends ShopItem {
		private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();
		
		Fireworks() {
			mId = 48;
			mControlType = 1;
			mDefaultFrameName = "shop1_firworks.png";
			mPrice = 5;
			mNameResId = 2131820968;
			mDescResId = 2131820908;
			mUnlockType = 5;
			if(LevelController.HAS_GOOGLE_PLAY_SCENARIO) {
				mUnlockCounter = 15;
			} else {
				mUnlockCounter = 14;
			}
		}
		
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics itemGraphics, float positionX, float positionY) {
			// The fireworks item spawns at whatever position mPointBuf holds after this call, and
			// true is always returned.
			scene.getMapGenerator().makeBestPropPoint(positionX, positionY, 70.0f, mPointBuf);
			scene.spawnItem(mPointBuf.x, mPointBuf.y, new ItemFireworks(scene, itemGraphics));
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			return true;
		}
		
		@Override
		public boolean triggerBySlotMachine(PastureScene scene, ItemGraphics itemGraphics, Sheep sheep, ItemSlotMachine slotMachine) {
			Rocket rocket;
			
			// Create rockets
			Vector<Integer> colorIds = new Vector<Integer>(); 
			for(int i = 0; i < 3; i++) {
				colorIds.add(i);
			}
			int id;
			// i takes the values -30, 0 and 30, giving exactly three rockets, each given its i as
			// the third constructor argument.
			for(int i = -30; i <= 30; i += 30) {
				id = scene.random.nextInt(colorIds.size());
				rocket = new Rocket(scene, itemGraphics, i, id);
				CGGeometry.CGPoint point = new CGGeometry.CGPoint();
				// Every rocket starts at the slot machine sprite's current world position and
				// scale, read again on each pass.
				point.x = slotMachine.getItemSprite().getWorldPosition().x;
				point.y = slotMachine.getItemSprite().getWorldPosition().y;
				rocket.spawnAt(point.x, point.y, slotMachine.getItemSprite().scale());
			}
			// Returns true whatever random ids were drawn.
			return true;
		}
	}
	
	public static class SlotMachine extends ShopItem {
		SlotMachine() {
			mPrice = 7;
			mControlType = 1;
			mId = 49;
			mNameResId = 2131820992;
			mDescResId = 2131820932;
			mDefaultFrameName = "shop1_slot1.png";
			// With the flag: type 5 with counter 15; without it: type 1 with counter 11.
			if(LevelController.HAS_GOOGLE_PLAY_SCENARIO) {
				mUnlockType = 5;
				mUnlockCounter = 15;
			} else {
				mUnlockType = 1;
				mUnlockCounter = 11;
			}
		}
		
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics itemGraphics, float positionX, float positionY) {
			// Clamped before snapping and again after, so both the lookup and the spawn use a y of
			// at least 10.
			if(positionY < 10.0f) {
				positionY = 10.0f;
			}
			CGGeometry.CGPoint point = new CGGeometry.CGPoint();
			// If no suitable point is found, no slot machine appears and false is returned.
			if(!scene.getMapGenerator().makeBestPropPoint(positionX, positionY, 70.0f, point)) {
				return false;
			}
			positionX = point.x;
			positionY = point.y;
			if(positionY < 10.0f) {
				positionY = 10.0f;
			}
			
			scene.spawnItem(positionX, positionY, new ItemSlotMachine(itemGraphics));
			// The challenge success is reported only after the slot machine has been spawned.
			scene.challengeController.addSuccess(80);
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			return true;
		}
	}
}
