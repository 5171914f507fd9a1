/*
 * Defines the shop's first item pack. enable registers one instance of each item with the
 * ItemContainer singleton. Each nested ShopItem subclass sets its price, id, text resources, icon
 * frame and unlock rule in its constructor. It then overrides targetSheep or targetArea to apply
 * its effect: area items ask the MapGenerator for a point near the tap and spawn an item object or
 * prop there, most of them returning false when no point is found, while sheep items trigger
 * animations, need changes, sounds and haptics on the chosen sheep. BrandingIron and NewSheep also
 * react to the slot machine, and NewSheep recomputes its price and availability in onChange.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.ItemBall;
import com.hg.cloudsandsheep.objects.ItemCampfire;
import com.hg.cloudsandsheep.objects.ItemGramophone;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemLightningRod;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemRingOfFire;
import com.hg.cloudsandsheep.objects.ItemSlotMachine;
import com.hg.cloudsandsheep.objects.ItemSunshade;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.ItemWaterPump;
import com.hg.cloudsandsheep.objects.props.CakeProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.props.RaspberryBushProp;
import com.hg.cloudsandsheep.objects.props.SeedProp;
import com.hg.cloudsandsheep.objects.sheep.ActionTradeSheep;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.MapGenerator;
import com.hg.cloudsandsheep.scenes.MapGenerator.IPropGenerator;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * Holds no state of its own; it only groups the item classes and the static enable call.
 */
public class ItemPack0 {

	/**
	 * Each call registers one new instance, so per-instance fields such as mPointBuf and
	 * NewSheep's flags belong to that single registered object. The second argument splits the
	 * items into three groups as listed: 1 holds the sheep items plus NewSheep, 3 the placeable
	 * objects spawned through spawnItem, and 2 the seeds, plants and garden tools.
	 */
	public static void enable() {
		final ItemContainer container = ItemContainer.getInstance();
		container.addItem(new NewSheep(), 1, 10);
		container.addItem(new Injection(), 1, 30);
		container.addItem(new Apples(), 1, 60);
		container.addItem(new CoolDrink(), 1, 50);
		container.addItem(new LovePerfume(), 1, 170);
		container.addItem(new Coffee(), 1, 130);
		container.addItem(new BrandingIron(), 1, 90);
		container.addItem(new TradeSheep(), 1, 100);
		container.addItem(new Balloons(), 1, 150);
		
		container.addItem(new Ball(), 3, 140);
		container.addItem(new WaterPump(), 3, 70);
		container.addItem(new Sunshade(), 3, 80);
		container.addItem(new Campfire(), 3, 40);
		container.addItem(new LightningRod(), 3, 50);
		container.addItem(new Gramophone(), 3, 100);
		container.addItem(new Trampoline(), 3, 110);
		container.addItem(new PaddlingPool(), 3, 120);
		container.addItem(new RingOfFire(), 3, 90);
		
		container.addItem(new Seeds(Seeds.FLOWERS), 2, 40);
		container.addItem(new WateringCan(), 2, 10);
		container.addItem(new Seeds(Seeds.GRASS), 2, 30);
		container.addItem(new Seeds(Seeds.STRAWBERRIES), 2, 80);
		container.addItem(new RaspberryBush(), 2, 110);
		container.addItem(new Seeds(Seeds.APPLETREE), 2, 60);
		container.addItem(new Seeds(Seeds.PEARTREE), 2, 50);
		container.addItem(new Cake(), 2, 90);
		container.addItem(new Pesticide(), 2, 20);
	}
	
	public static class Apples extends ShopItem {
		public Apples() {
			mPrice = 2;
			// Control type 2 is set by every item in this file that overrides targetSheep, 1 by
			// the area items except Pesticide, and 3 only by Pesticide.
			mControlType = 2;
			mId = 0;
			mNameResId = R.string.item_apples_name;
			mDescResId = R.string.item_apples_description;
			mDefaultFrameName = "shop1_apples.png"; //$NON-NLS-1$
			mUnlockType = 2;
			mUnlockCounter = 3;
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics graphics,
				Sheep sheep) {
			sheep.triggerItemAnimation(21, null);
			sheep.triggerItem(4, 1, 50);
			
			Sounds.getInstance().playSoundRandom(Sounds.LIST_EATING, false, sheep, 1, 0, 60);
			HapticPlayer.createWithEffectId(26, 22, 22, 4, 0).play();
			
			scene.challengeController.addSuccess(23);
			
			return true;
		}
	}
	
	/**
	 * Renames a sheep. A direct use opens a naming dialog whose cancel and give-up listeners
	 * refund mPrice as happy points; the slot machine path picks a random name at once instead.
	 */
	public static class BrandingIron extends ShopItem {
		public BrandingIron() {
			mPrice = 1;
			mControlType = 2;
			mId = 7;
			mNameResId = R.string.item_brandingiron_name;
			mDescResId = R.string.item_brandingiron_description;
			mDefaultFrameName = "shop1_brandingiron.png";  //$NON-NLS-1$
			mUnlockType = 2;
			mUnlockCounter = 5;
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics graphics,
				Sheep sheep) {
			// Both paths build the same effect: the glow is a child drawn behind the iron (z -1),
			// so it shrinks and vanishes together with the iron.
			CCSprite iron = CCSprite.spriteWithSpriteFrame(graphics.getBrandingIron());
			CCSprite glow = CCSprite.spriteWithSpriteFrame(graphics.getBrandingIronGlow());
			
			iron.addChild(glow, -1);
			
			// Created as CCScaleBy, so one breathe cycle scales by 1.1 over 0.26 s and then by 0.9
			// over 0.26 s, 0.52 s in all, repeated forever on the glow.
			CCScaleBy scaleUp = CCScaleTo.actionWithDuration(CCScaleBy.class, 0.26f/*s*/, 1.1f);
			CCScaleBy scaleDown = CCScaleTo.actionWithDuration(CCScaleBy.class, 0.26f/*s*/, 0.9f);
			// Created as CCMoveBy with a (0, 0) offset, this leaves the position unchanged and
			// acts as a 1.04 s pause: the iron stays for two breathe cycles, then scales to zero
			// over 0.39 s, 1.43 s in total.
			CCMoveBy keepItThere = CCMoveTo.actionWithDuration(CCMoveBy.class, 1.04f/*s*/, 0, 0);
			CCScaleTo scaleToZero = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.39f /*s*/, 0);
			CCRepeatForever scaleBreathe = CCRepeatForever.actionWithAction(CCRepeatForever.class, 
					CCSequence.actions(scaleUp, scaleDown));
			
			CCSequence fadeOut = CCSequence.actions(keepItThere, scaleToZero);
			
			glow.runAction(scaleBreathe);
			iron.runAction(fadeOut);
			
			// The iron is drawn at 80% size around its centre; the glow's anchor (0, 0) puts its
			// lower-left corner at the iron's local origin.
			iron.setAnchorPoint(0.5f, 0.5f);
			glow.setAnchorPoint(0, 0);
			iron.setScale(0.8f);
			iron.setPosition(63, 25);
			
			sheep.triggerItemAnimation(99, iron);
			
			// The sheep's name is not changed here. NameDialogTask's confirm button queues
			// QueueNameChangeTask on the OpenGL view, which runs a SetSheepNameAction on the
			// sheep, so the sound and haptic for this path play there. This method returns true
			// before the player answers.
			final MainGroup main = scene.getMain();
			// the naming dialog has to be shown on the UI thread
			main.runOnUiThread(new NameDialogTask(this, main, sheep, scene));
			
			return true;
		}
		
		/**
		 * Uses the same iron animation but shows no dialog and gives no refund. A random name for
		 * the sheep's gender is set immediately, and the name is shown only when setName reports
		 * success.
		 */
		@Override
		public boolean triggerBySlotMachine(PastureScene scene,
				ItemGraphics graphics, Sheep sheep, ItemSlotMachine itemSlotMachine) {
			CCSprite iron = CCSprite.spriteWithSpriteFrame(graphics.getBrandingIron());
			CCSprite glow = CCSprite.spriteWithSpriteFrame(graphics.getBrandingIronGlow());
			
			iron.addChild(glow, -1);
			
			CCScaleBy scaleUp = CCScaleTo.actionWithDuration(CCScaleBy.class, 0.26f/*s*/, 1.1f);
			CCScaleBy scaleDown = CCScaleTo.actionWithDuration(CCScaleBy.class, 0.26f/*s*/, 0.9f);
			CCMoveBy keepItThere = CCMoveTo.actionWithDuration(CCMoveBy.class, 1.04f/*s*/, 0, 0);
			CCScaleTo scaleToZero = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.39f /*s*/, 0);
			CCRepeatForever scaleBreathe = CCRepeatForever.actionWithAction(CCRepeatForever.class, 
					CCSequence.actions(scaleUp, scaleDown));
			
			CCSequence fadeOut = CCSequence.actions(keepItThere, scaleToZero);
			
			glow.runAction(scaleBreathe);
			iron.runAction(fadeOut);
			
			iron.setAnchorPoint(0.5f, 0.5f);
			glow.setAnchorPoint(0, 0);
			iron.setScale(0.8f);
			iron.setPosition(63, 25);
			
			sheep.triggerItemAnimation(99, iron);
			
			String name = scene.getRandomSheepName(sheep.getGender());
			if(sheep.setName(name)) {
				sheep.setNameVisible(true);
			}
			
			Sounds.getInstance().playSoundRandom(Sounds.LIST_BRANDING_IRON, false, sheep, 1, 0, 90);
			HapticPlayer.createWithEffectId(26, 44, 44, 4, 0).play();

			return true;
		}
	}
	
	public static class Ball extends ShopItem {
		
		/**
		 * Reused output buffer: makeBestPropPoint writes the chosen point into it, so no CGPoint
		 * is allocated per use.
		 */
		private CGPoint mPointBuf = new CGPoint();

		Ball() {
			mPrice = 10;
			mControlType = 1;
			mId = 2;
			mNameResId = R.string.item_ball_name;
			mDescResId = R.string.item_ball_description;
			mDefaultFrameName = "shop1_ball.png"; //$NON-NLS-1$
			mUnlockType = 1;
			mUnlockCounter = 9;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics graphics,
				float x, float y) {
			// Unlike most area items, the result of makeBestPropPoint is not tested here; the ball
			// spawns at the point left in mPointBuf, and the method returns true in every case.
			scene.getMapGenerator().makeBestPropPoint(x, y, 70, mPointBuf);
			scene.spawnItem(mPointBuf.x, mPointBuf.y, new ItemBall(graphics));
			HapticPlayer.createWithEffectId(26, 7, 7, 4, 0).play();
			return true;
		}
	}
	
	public static class WaterPump extends ShopItem {
		
		private CGPoint mPointBuf = new CGPoint();

		WaterPump() {
			mPrice = 25;
			mControlType = 1;
			mId = 29;
			mNameResId = R.string.item_waterpump_name;
			mDescResId = R.string.item_waterpump_description;
			mDefaultFrameName = "shop1_waterpump.png"; //$NON-NLS-1$
			mUnlockType = 1;
			mUnlockCounter = 6;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics graphics,
				float x, float y) {
			MapGenerator mapGenerator = scene.getMapGenerator();
			// makeBestPropPoint searches around the tap with the value 70 and returns false when
			// it finds no spot; the method then returns false before anything is spawned or
			// played.
			if(!mapGenerator.makeBestPropPoint(x, y, 70, mPointBuf)) {
				return false;
			}
			scene.spawnItem(mPointBuf.x, mPointBuf.y,
					new ItemWaterPump(graphics));
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			return true;
		}
	}
	
	public static class Sunshade extends ShopItem {
		
		private CGPoint mPointBuf = new CGPoint();

		Sunshade() {
			mPrice = 10;
			mControlType = 1;
			mId = 25;
			mNameResId = R.string.item_sunshade_name;
			mDescResId = R.string.item_sunshade_description;
			mDefaultFrameName = "shop1_sunshade.png"; //$NON-NLS-1$
			mUnlockType = 1;
			mUnlockCounter = 4;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics graphics,
				float x, float y) {
			// Uses the same placement pattern as WaterPump.
			MapGenerator mapGenerator = scene.getMapGenerator();
			if(!mapGenerator.makeBestPropPoint(x, y, 70, mPointBuf)) {
				return false;
			}
			scene.spawnItem(mPointBuf.x, mPointBuf.y,
					new ItemSunshade(graphics));
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			return true;
		}
	}
	
	public static class Campfire extends ShopItem {
		
		private CGPoint mPointBuf = new CGPoint();

		Campfire() {
			mPrice = 10;
			mControlType = 1;
			mId = 9;
			mNameResId = R.string.item_campfire_name;
			mDescResId = R.string.item_campfire_description;
			mDefaultFrameName = "shop1_campfire.png"; //$NON-NLS-1$
			mUnlockType = 1;
			mUnlockCounter = 1;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics graphics,
				float x, float y) {
			MapGenerator mapGenerator = scene.getMapGenerator();
			if(!mapGenerator.makeBestPropPoint(x, y, 70, mPointBuf)) {
				return false;
			}
			// Like Gramophone, this passes the scene to the new item; it also records a success
			// for challenge 71 once the campfire is placed.
			scene.spawnItem(mPointBuf.x, mPointBuf.y,
					new ItemCampfire(scene, graphics));
			scene.challengeController.addSuccess(71);
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			return true;
		}
	}
	
	public static class LightningRod extends ShopItem {
		
		private CGPoint mPointBuf = new CGPoint();

		LightningRod() {
			mPrice = 20;
			mControlType = 1;
			mId = 16;
			mNameResId = R.string.item_lightningrod_name;
			mDescResId = R.string.item_lightningrod_description;
			mDefaultFrameName = "shop1_lightningrod.png"; //$NON-NLS-1$
			mUnlockType = 1;
			mUnlockCounter = 3;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics graphics,
				float x, float y) {
			// Uses the same placement pattern as WaterPump.
			MapGenerator mapGenerator = scene.getMapGenerator();
			if(!mapGenerator.makeBestPropPoint(x, y, 70, mPointBuf)) {
				return false;
			}
			scene.spawnItem(mPointBuf.x, mPointBuf.y,
					new ItemLightningRod(graphics));
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			return true;
		}
	}
	
	public static class Gramophone extends ShopItem {
		
		private CGPoint mPointBuf = new CGPoint();

		Gramophone() {
			mPrice = 30;
			mControlType = 1;
			mId = 13;
			mNameResId = R.string.item_gramophone_name;
			mDescResId = R.string.item_gramophone_description;
			mDefaultFrameName = "shop1_gramophone.png"; //$NON-NLS-1$
			mUnlockType = 1;
			mUnlockCounter = 5;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics graphics,
				float x, float y) {
			// Uses the same placement pattern as WaterPump, but the scene is also handed to the
			// new ItemGramophone.
			MapGenerator mapGenerator = scene.getMapGenerator();
			if(!mapGenerator.makeBestPropPoint(x, y, 70, mPointBuf)) {
				return false;
			}
			scene.spawnItem(mPointBuf.x, mPointBuf.y,
					new ItemGramophone(scene, graphics));
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			return true;
		}
	}
	
	public static class RingOfFire extends ShopItem {
		
		RingOfFire() {
			mPrice = 25;
			mControlType = 1;
			mId = 23;
			mNameResId = R.string.item_ring_of_fire_name;
			mDescResId = R.string.item_ring_of_fire_description;
			mDefaultFrameName = "shop1_ringoffire.png"; //$NON-NLS-1$
			mUnlockType = 1;
			mUnlockCounter = 11;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics graphics,
				float x, float y) {
			MapGenerator mapGenerator = scene.getMapGenerator();
			// Allocates a fresh CGPoint on each call, as Trampoline and PaddlingPool do, instead
			// of keeping a reusable field.
			CGPoint pointBuf = new CGPoint();
			if(!mapGenerator.makeBestPropPoint(x, y, 70, pointBuf)) {
				return false;
			}
			scene.spawnItem(pointBuf.x, pointBuf.y,
					new ItemRingOfFire(graphics));
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			return true;
		}
	}

	/**
	 * One class serves five seed kinds. The constructor's type picks the id, texts, icon, price
	 * and number of seeds per use, plus the unlock rule for three of the kinds; GRASS and FLOWERS
	 * keep ShopItem's default unlock settings.
	 */
	public static class Seeds extends ShopItem {
		
		static final int GRASS 			= 0;
		static final int FLOWERS 		= 1;
		static final int STRAWBERRIES	= 2;
		static final int APPLETREE		= 3;
		static final int PEARTREE		= 4;

		int mType = 0;
		/**
		 * The value 5 stays only if type matches none of the cases, since every case overwrites
		 * it.
		 */
		int mSeedCount = 5;
		
		Seeds(int type) {
			mControlType = 1;

			switch(type) {
			case GRASS:
				mId = 14;
				mNameResId = R.string.item_grassseeds_name;
				mDescResId = R.string.item_grassseeds_description;
				mDefaultFrameName = "shop1_grassseeds.png"; //$NON-NLS-1$
				mPrice = 3;
				mSeedCount = 3;
				break;
			case FLOWERS:
				mId = 12;
				mNameResId = R.string.item_flowerseeds_name;
				mDescResId = R.string.item_flowerseeds_description;
				mDefaultFrameName = "shop1_flowerseeds.png"; //$NON-NLS-1$
				mPrice = 6;
				mSeedCount = 2;
				break;
			case STRAWBERRIES:
				mId = 24;
				mNameResId = R.string.item_strawberry_name;
				mDescResId = R.string.item_strawberry_description;
				mDefaultFrameName = "shop1_strawberry.png"; //$NON-NLS-1$
				mPrice = 8;
				mSeedCount = 3;
				mUnlockType = 2;
				mUnlockCounter = 30;
				break;
			case APPLETREE:
				mId = 1;
				mNameResId = R.string.item_appletreeseedling_name;
				mDescResId = R.string.item_appletreeseedling_description;
				mDefaultFrameName = "shop1_appletreeseedling.png"; //$NON-NLS-1$
				mPrice = 40;
				mSeedCount = 1;
				mUnlockType = 1;
				mUnlockCounter = 8;
				break;
			case PEARTREE:
				mId = 20;
				mNameResId = R.string.item_peartreeseedling_name;
				mDescResId = R.string.item_peartreeseedling_description;
				mDefaultFrameName = "shop1_peartreeseedling.png"; //$NON-NLS-1$
				mPrice = 35;
				mSeedCount = 1;
				mUnlockType = 2;
				mUnlockCounter = 38;
				break;
			}
			// mType is assigned after the switch, but mGrassSeedGenerator reads it only when
			// generate runs, so each generated SeedProp gets the final type.
			mType = type;
		}
		
		/**
		 * Despite its name, this generator serves every seed type. It is created during field
		 * initialisation, before the constructor body runs, and reads mType through this instance
		 * rather than keeping a copy.
		 */
		private final IPropGenerator mGrassSeedGenerator = new IPropGenerator() {
			
			@Override
			public ProtoProp generate(PropSprite parent) {
				// Math.random() lies in [0, 1), so runId is an int from 0 to 99990; for example,
				// 0.5 gives 49995.
				int runId = (int) (Math.random() * 99991);
				SeedProp seed = new SeedProp(parent, runId);
				seed.setType(mType);
				return seed;
			}
		};

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics graphics,
				float x, float y) {
			MapGenerator mapGenerator = scene.getMapGenerator();
			// spreadSeeds returns how many seeds it placed. With zero, no sign is solved, no
			// haptic plays and false is returned.
			int seedCount = mapGenerator.spreadSeeds(x, y, 80, mGrassSeedGenerator, mSeedCount);
			if (seedCount != 0) {
				// The sign is solved at the tap position, not at any individual seed's position.
				scene.signManager.solveSign(4, x, y, 20);
				HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
				return true;
			} else {
				return false;
			}
		}
	}
	
	public static class WateringCan extends ShopItem {

		WateringCan() {
			mPrice = 5;
			mControlType = 1;
			mId = 28;
			mNameResId = R.string.item_wateringcan_name;
			mDescResId = R.string.item_wateringcan_description;
			mDefaultFrameName = "shop1_wateringcan.png"; //$NON-NLS-1$
			mUnlockType = 2;
			mUnlockCounter = 8;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics graphics,
				float x, float y) {
			// Needs no free spot: the watering runs as a scene action started at the tap, so this
			// always returns true.
			scene.runAction(new ActionWateringCan(scene, graphics, x, y));
			HapticPlayer.createWithEffectId(26, 44, 44, 4, 0).play();
			return true;
		}		
	}
	
	public static class RaspberryBush extends ShopItem {
		
		private CGPoint mPointBuf = new CGPoint();

		RaspberryBush() {
			mPrice = 25;
			mControlType = 1;
			mId = 22;
			mNameResId = R.string.item_raspberrybush_name;
			mDescResId = R.string.item_raspberrybush_description;
			mDefaultFrameName = "shop1_raspberrybush.png"; //$NON-NLS-1$
			mUnlockType = 1;
			mUnlockCounter = 2;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics graphics,
				float x, float y) {
			// Plants are props rather than spawned items: a PropSprite is created for the scene,
			// the bush prop is spawned into it at the chosen point, and only then is the sprite
			// added to the scene.
			MapGenerator mapGenerator = scene.getMapGenerator();
			if(!mapGenerator.makeBestPropPoint(x, y, 70, mPointBuf)) {
				return false;
			}
			// The tap coordinates are replaced by the chosen point before they are used.
			x = mPointBuf.x;
			y = mPointBuf.y;
			
			PropSprite propSprite = new PropSprite(scene);
			RaspberryBushProp newBush = new RaspberryBushProp(graphics, propSprite);
			propSprite.spawnAt(x, y, newBush);
			scene.addProp(propSprite);
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			return true;
		}		
	}
	
	public static class Cake extends ShopItem {
		
		private CGPoint mPointBuf = new CGPoint();
		
		Cake() {
			mPrice = 9;
			mControlType = 1;
			mId = 8;
			mNameResId = R.string.item_cake_name;
			mDescResId = R.string.item_cake_description;
			mDefaultFrameName = "shop1_cake.png"; //$NON-NLS-1$
			mUnlockType = 2;
			mUnlockCounter = 17;
		}
		
		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics graphics, float x, float y) {
			MapGenerator mapGenerator = scene.getMapGenerator();
			if(!mapGenerator.makeBestPropPoint(x, y, 70, mPointBuf)) {
				return false;
			}
			x = mPointBuf.x;
			y = mPointBuf.y;
			// Follows the same prop pattern as RaspberryBush, and also records challenge 10 after
			// the prop is added.
			PropSprite propSprite = new PropSprite(scene);
			CakeProp newCake = new CakeProp(graphics, propSprite, 250);
			propSprite.spawnAt(x, y, newCake);
			scene.addProp(propSprite);
			scene.challengeController.addSuccess(10);
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			return true;
		}

		
	}
	
	public static class Pesticide extends ShopItem {

		Pesticide() {
			mPrice = 3;
			// Sets no unlock rule, so ShopItem's defaults apply.
			mControlType = 3;
			mId = 21;
			mNameResId = R.string.item_pesticide_name;
			mDescResId = R.string.item_pesticide_description;
			mDefaultFrameName = "shop1_pesticide.png"; //$NON-NLS-1$
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics graphics, float x, float y) {
			// The spraying action gets tag 99, the same tag TradeSheep gives its action, and runs
			// on the scene; the method always returns true.
			CCAction spraying = new ActionFungicide(scene, graphics, x, y);
			spraying.setTag(99);
			scene.runAction(spraying);
			HapticPlayer.createWithEffectId(26, 80, 80, 4, 0).play();
			return true;
		}
		
	}
	
	public static class Trampoline extends ShopItem {
		
		Trampoline() {
			mPrice = 40;
			mControlType = 1;
			mId = 27;
			mNameResId = R.string.item_trampoline_name;
			mDescResId = R.string.item_trampoline_description;
			mDefaultFrameName = "shop1_trampoline.png"; //$NON-NLS-1$
			mUnlockType = 1;
			mUnlockCounter = 10;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics graphics,
				float x, float y) {
			// y is clamped to at least 11 both before the search and after it, because the
			// returned point may lie lower than the input. For example, a tap at y 4 searches from
			// 11, and a found y of 9 is raised to 11.
			if(y < 11) {
				y = 11;
			}
			CGPoint pointBuf = new CGPoint();
			MapGenerator mapGenerator = scene.getMapGenerator();
			if(!mapGenerator.makeBestPropPoint(x, y, 70, pointBuf)) {
				return false;
			}
			x = pointBuf.x;
			y = pointBuf.y;
			if(y < 11) {
				y = 11;
			}
			scene.spawnItem(x, y, new ItemTrampoline(graphics));
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			return true;
		}
	}
	
	public static class PaddlingPool extends ShopItem {

		PaddlingPool() {
			mPrice = 50;
			mControlType = 1;
			mId = 19;
			mNameResId = R.string.item_paddling_pool_name;
			mDescResId = R.string.item_paddling_pool_description;
			mDefaultFrameName = "shop1_paddlingpool.png"; //$NON-NLS-1$
			mUnlockType = 1;
			mUnlockCounter = 7;
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics graphics,
				float x, float y) {
			// Uses the same double clamp as Trampoline, with a floor of 10.
			if(y < 10) {
				y = 10;
			}
			MapGenerator mapGenerator = scene.getMapGenerator();
			CGPoint pointBuf = new CGPoint();
			if(!mapGenerator.makeBestPropPoint(x, y, 70, pointBuf)) {
				return false;
			}
			x = pointBuf.x;
			y = pointBuf.y;
			if(y < 10) {
				y = 10;
			}
			scene.spawnItem(x, y, new ItemPool(graphics));
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			return true;
		}		
	}
	
	public static class TradeSheep extends ShopItem {

		TradeSheep() {
			mPrice = 3;
			mControlType = 2;
			mId = 26;
			mNameResId = R.string.item_trade_sheep_name;
			mDescResId = R.string.item_trade_sheep_description;
			mDefaultFrameName = "shop1_tradesheep.png"; //$NON-NLS-1$
			// Sets mAvailable to true directly and defines no unlock rule.
			mAvailable = true;
		}

		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics graphics,
				Sheep sheep) {
			// The trade runs as a scene action tagged 99 for the chosen sheep; the challenge and
			// haptic are applied right after it starts, without waiting for it.
			CCAction trade = new ActionTradeSheep(scene, graphics, sheep);
			trade.setTag(99);
			scene.runAction(trade);
			scene.challengeController.addSuccess(55);
			HapticPlayer.createWithEffectId(26, 7, 7, 4, 0).play();
			return true;
		}
		
	}
	
	public static class Balloons extends ShopItem {
		
		Balloons() {
			mPrice = 4;
			mControlType = 2;
			mId = 3;
			mNameResId = R.string.item_balloons_name;
			mDescResId = R.string.item_balloons_description;
			mDefaultFrameName = "shop1_balloons.png"; //$NON-NLS-1$
			mUnlockType = 2;
			mUnlockCounter = 12;
		}

		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics graphics,
				Sheep sheep) {
			// The result of triggerItemBalloons decides everything: only on true are the challenge
			// and haptic applied and true returned.
			if(sheep.triggerItemBalloons(graphics)) {
				// a sheep in the air counts for the air challenge
				scene.challengeController.addSuccess(31);
				HapticPlayer.createWithEffectId(26, 7, 7, 4, 0).play();
				return true;
			} else {
				return false;
			}
		}		
	}
	
	public static class CoolDrink extends ShopItem {
		
		public CoolDrink() {
			mPrice = 3;
			mControlType = 2;
			mId = 11;
			mNameResId = R.string.item_cooldrink_name;
			mDescResId = R.string.item_cooldrink_description;
			mDefaultFrameName = "shop1_cooldrink.png"; //$NON-NLS-1$
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics graphics,
				Sheep sheep) {
			// Applies its effects unconditionally and always returns true, without checking any
			// sheep state.
			sheep.triggerItemAnimation(89, null);
			sheep.triggerItem(3, 1, 40);
			sheep.triggerItem(5, 2, 5);
			
			Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_COOL_DRINK, false, sheep, 1, 0, 60);
			HapticPlayer.createWithEffectId(26, 44, 44, 4, 0).play();
			return true;
		}
	}
	
	public static class LovePerfume extends ShopItem {
		
		public LovePerfume() {
			mPrice = 5;
			mControlType = 2;
			mId = 17;
			mNameResId = R.string.item_loveperfume_name;
			mDescResId = R.string.item_loveperfume_description;
			mDefaultFrameName = "shop1_loveperfume.png"; //$NON-NLS-1$
			mUnlockType = 2;
			mUnlockCounter = 23;
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics graphics,
				Sheep sheep) {
			CCSprite perfume = CCSprite.spriteWithSpriteFrame(graphics.getPerfumeStartFrame());
			CCAnimate perfumeAnimate = CCAnimate.actionWithAnimation(CCAnimate.class, graphics.getPerfumeAnimation(), false);
			
			// The perfume sprite is handed to triggerItemAnimation first, then started, placed at
			// (50, 35) and set to opacity 200 out of 255.
			sheep.triggerItemAnimation(33, perfume);
			
			perfume.runAction(perfumeAnimate);
			perfume.setPosition(50, 35);
			perfume.setOpacity(200);
			
			sheep.triggerItem(7, 1, 50);
			
			scene.challengeController.addSuccess(57);
			Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_LOVE_PERFUME, false, sheep, 1, 0, 60);
			HapticPlayer.createWithEffectId(26, 80, 80, 4, 0).play();
			return true;
		}
	}
	
	public static class Coffee extends ShopItem {
		
		public Coffee() {
			mPrice = 3;
			mControlType = 2;
			mId = 10;
			mNameResId = R.string.item_coffee_name;
			mDescResId = R.string.item_coffee_description;
			mDefaultFrameName = "shop1_coffee.png"; //$NON-NLS-1$
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics graphics,
				Sheep sheep) {
			// Sleep is tested before the triggerItem calls, so the challenge sees the sheep's
			// state before the coffee takes effect.
			if(sheep.isSleeping()) {
				scene.challengeController.addSuccess(58);
			}
			sheep.triggerItemAnimation(90, null);
			sheep.triggerItem(6, 1, 50);
			sheep.triggerItem(3, 1, 10);
			sheep.triggerItem(5, 1, 5);
			Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_COFFEE, false, sheep, 1, 0, 60);
			HapticPlayer.createWithEffectId(26, 44, 44, 4, 0).play();
			return true;
		}
	}
	
	public static class Injection extends ShopItem {
		
		public Injection() {
			mPrice = 6;
			mControlType = 2;
			mId = 15;
			mNameResId = R.string.item_injection_name;
			mDescResId = R.string.item_injection_description;
			mDefaultFrameName = "shop1_injection.png"; //$NON-NLS-1$
		}
		
		@Override
		public boolean targetSheep(PastureScene scene, ItemGraphics graphics,
				Sheep sheep) {
			
			CCSprite needle = CCSprite.spriteWithSpriteFrame(graphics.getInjectionUntouched());
			CCAnimate needleAnimate = CCAnimate.actionWithAnimation(CCAnimate.class, 
					graphics.getInjectionAnimation(), false);
			
			// The two variants are chosen by need 1: below 100 uses animation 88 and
			// triggerItem(0, 1, 0), otherwise 87 and triggerItem(0, 2, 0). For example, 60 takes
			// the first branch, and exactly 100 takes the second.
			if (sheep.getNeed(1) < 100) {
				sheep.triggerItemAnimation(88, needle);
				sheep.triggerItem(0, 1, 0);
			} else {
				sheep.triggerItemAnimation(87, needle);
				sheep.triggerItem(0, 2, 0);
			}
			
			// The sign and the challenge are recorded at the sheep's world position in both
			// branches.
			scene.signManager.solveSign(15, sheep.getWorldPosition().x, sheep.getWorldPosition().y, 20);
			scene.challengeController.addSuccess(33);
			
			// The needle plays its animation once and then shrinks to zero over 0.26 s.
			CCSequence disappear = CCSequence.actions(needleAnimate, 
					CCScaleTo.actionWithDuration(CCScaleTo.class, 0.26f/*s*/, 0));
			needle.runAction(disappear);
			needle.setAnchorPoint(0.17f, 0);
			needle.setPosition(68, 38);
			
			// These two triggers run in both branches, after the branch-specific one.
			sheep.triggerItem(1, 3, 100);
			sheep.triggerItem(2, 4, 75);
			
			Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_INJECTION, false, sheep, 1, 0, 60);
			HapticPlayer.createWithEffectId(26, 44, 44, 4, 0).play();
			return true;
		}
	}
	
	public static class NewSheep extends ShopItem {
		
		/**
		 * Reused output buffer for makeBestPropPoint, as in Ball.
		 */
		private CGPoint mPointBuf = new CGPoint();
		/**
		 * Set by onChange; while it is true, isAvailable reports false whatever ShopItem would
		 * say.
		 */
		private boolean mTooMuchSheep = false;
		
		NewSheep() {
			// Price and availability depend on the flock, so onChange refreshes them; 0 is only
			// the price before the first onChange.
			mPrice = 0;
			mControlType = 1;
			mId = 18;
			mNameResId = R.string.item_newsheep_name;
			mDescResId = R.string.item_newsheep_description;
			mDefaultFrameName = "shop1_newsheep.png";  //$NON-NLS-1$
			mUnlockType = 4;
		}
		
		@Override
		public boolean isAvailable() {
			if (mTooMuchSheep) {
				return false;
			}
			return super.isAvailable();
		}
		
		@Override
		public void onChange(PastureScene scene) {
			mPrice = scene.sheepTracker.getPriceForNewSheep();
			// A flock size of 99 keeps the item available; 100 or more sets mTooMuchSheep.
			if (scene.sheepTracker.getFlockSize() < 100) {
				mTooMuchSheep = false;
			} else {
				mTooMuchSheep = true;
			}
		}

		@Override
		public boolean targetArea(PastureScene scene, ItemGraphics graphics,
				float x, float y) {
			MapGenerator mapGenerator = scene.getMapGenerator();
			// The placement result is not checked; the sheep is born at the point left in
			// mPointBuf, on the ground (altitude 0), with type 4.
			mapGenerator.makeBestPropPoint(x, y, 70, mPointBuf);
			final int type = 4;
			final float altitude = 0;
			scene.birthSheep(mPointBuf.x, mPointBuf.y, altitude, type);
			// Sign 17 is solved on every birth, and sign 22 only once the tracker reports at least
			// 5 sheep; both use the tap position, not the placed point.
			scene.signManager.solveSign(17, x, y, 20);
			if (scene.sheepTracker.getFlockSize() >= 5) {
				scene.signManager.solveSign(22, x, y, 20);
			}
			HapticPlayer.createWithEffectId(26, 12, 12, 4, 0).play();
			return true;
		}
		
		@Override
		public boolean triggerBySlotMachine(PastureScene scene, ItemGraphics graphics, Sheep sheep, ItemSlotMachine itemSlotMachine) {
			// Slot machine births appear just below the machine's item sprite (y minus 1), use the
			// sky screen offset as altitude, and pick type 16 or 4 by a coin flip from the scene's
			// random source. No haptic is played on this path.
			float x = itemSlotMachine.getItemSprite().getWorldPosition().x;
			float y = itemSlotMachine.getItemSprite().getWorldPosition().y - 1;
			final float skyScreenOffsetY = scene.getSkyScreenOffsetY();
			final int type;
			if (scene.random.nextBoolean()) {
				type = 16;
			} else {
				type = 4;
			}
			scene.birthSheep(x, y, skyScreenOffsetY, type);
			scene.signManager.solveSign(17, x, y, 20);
			if (scene.sheepTracker.getFlockSize() >= 5) {
				scene.signManager.solveSign(22, x, y, 20);
			}
			return true;
		}
	}
}
