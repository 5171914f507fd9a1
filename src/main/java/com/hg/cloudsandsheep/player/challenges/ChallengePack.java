/*
 * Builds one object for every kind of challenge the pasture game can pose and keeps them in a
 * table keyed by the integer each object reports from getType(). Every challenge is a non-static
 * inner subclass of Challenge, so its isAllowed and start read the live PastureScene through the
 * enclosing pack's mScene each time they are called. isAllowed combines scene checks such as
 * level, flock counts, unlocked items, scenario, clouds and permissions. start usually resets
 * mCounter and draws mLimit and often mReward from mScene.random, scaled by those same counts.
 * Callers fetch a challenge by type through getChallenge.
 */
package com.hg.cloudsandsheep.player.challenges;

import android.util.SparseArray;

import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;

/** Contains all available challenges in the game */
public class ChallengePack {

	/**
	 * Maps challenge type to its single instance; addChallenge writes it only from the
	 * constructor, and getChallenge only reads it afterwards.
	 */
	SparseArray<Challenge> mChallenges;
	/**
	 * Shared by every inner challenge. They reach it through the outer instance, so each isAllowed
	 * or start call sees the scene as it is at that moment, not as it was at construction.
	 */
	PastureScene mScene;

	/**
	 * Each challenge is created exactly once here and stays registered for the pack's lifetime;
	 * adding a new challenge means adding a class below and an addChallenge call in this list.
	 */
	public ChallengePack(PastureScene scene) {
		mScene = scene;
		mChallenges = new SparseArray<Challenge>();

		// Lookup order does not depend on this sequence because the key comes from getType(); if
		// two challenges ever reported the same type, the later put would silently replace the
		// earlier one.
		addChallenge(new ChallengeThrow());
		addChallenge(new ChallengeGrass());
		addChallenge(new ChallengeNewSheep());
		addChallenge(new ChallengeLargePuddles());
		addChallenge(new ChallengeBlackSheep());
		addChallenge(new ChallengeAggroSheep());
		addChallenge(new ChallengeChainLightning());
		addChallenge(new ChallengeRollingThunder());
		addChallenge(new ChallengeFlowerPower());
		addChallenge(new ChallengeParty());
		addChallenge(new ChallengeMushrooms());
		addChallenge(new ChallengeWetSheep());
		addChallenge(new ChallengeRemoveThunderclouds());
		addChallenge(new ChallengeHappypoints());
		addChallenge(new ChallengeDrySheep());
		addChallenge(new ChallengeCatchLamb());
		addChallenge(new ChallengeRainClouds());
		addChallenge(new ChallengeThunderclouds());
		addChallenge(new ChallengeElectricDreams());
		addChallenge(new ChallengeWetDreams());
		addChallenge(new ChallengeHappySheep());
		addChallenge(new ChallengeSheepDance());
		addChallenge(new ChallengeApples());
		addChallenge(new ChallengeShadowSheep());
		addChallenge(new ChallengeSheepImpact());
		addChallenge(new ChallengeRock());
		addChallenge(new ChallengeNames());
		addChallenge(new ChallengeRoll());
		addChallenge(new ChallengeRing());
		addChallenge(new ChallengeTrampoline());
		addChallenge(new ChallengeAir());
		addChallenge(new ChallengeSheepCollision());
		addChallenge(new ChallengeInjection());

		// Every challenge registered in this block calls mScene.animateCameraButton(3) in start,
		// and every one requires sign 33 to be solved and the screenshot camera permission in
		// isAllowed.
		addChallenge(new ChallengePhotoCountSheep());
		addChallenge(new ChallengePhotoSilence());
		addChallenge(new ChallengePhotoHappySheep());
		addChallenge(new ChallengePhotoAngrySheep());
		addChallenge(new ChallengePhotoFlyingSheep());
		addChallenge(new ChallengePhotoSleepingSheep());
		addChallenge(new ChallengePhotoRollingSheep());
		addChallenge(new ChallengePhotoEatingSheep());
		addChallenge(new ChallengePhotoWetSheep());
		addChallenge(new ChallengePhotoPoisonedSheep());
		addChallenge(new ChallengePhotoCheese());
		addChallenge(new ChallengePhotoLove());
		addChallenge(new ChallengePhotoBabySheep());
		addChallenge(new ChallengePhotoDancingSheep());
		addChallenge(new ChallengePhotoBlackWhite());
		addChallenge(new ChallengePhotoLightning());
		addChallenge(new ChallengePhotoName());
		addChallenge(new ChallengePhotoBirthdayParty());
		addChallenge(new ChallengePhotoTombstone());

		addChallenge(new ChallengeShearSheep());
		addChallenge(new ChallengeResurrectSheep());
		addChallenge(new ChallengeTradeSheep());
		addChallenge(new ChallengeToySheep());

		addChallenge(new ChallengePerfume());
		addChallenge(new ChallengeMorningCoffee());
		addChallenge(new ChallengeLightningRod());
		addChallenge(new ChallengeDreamPass());
		addChallenge(new ChallengeBathingFun());

		addChallenge(new ChallengeGoalSheep());
		addChallenge(new ChallengeGoalBall());
		addChallenge(new ChallengeGoalSheepshot());

		addChallenge(new ChallengeJackOLantern());
		addChallenge(new ChallengeScaredyBats());
		addChallenge(new ChallengeStarBat());
		addChallenge(new ChallengeTrickOrTreat());
		addChallenge(new ChallengeWarmSheep());
		addChallenge(new ChallengeWitches());
		addChallenge(new ChallengeCampfire());

		addChallenge(new ChallengePhotoWitch());
		addChallenge(new ChallengePhotoBats());
		addChallenge(new ChallengePhotoStarBat());

		addChallenge(new ChallengeSled());
		addChallenge(new ChallengePhotoSled());
		addChallenge(new ChallengeTreeStars());
		addChallenge(new ChallengeTornado());
		addChallenge(new ChallengeCoolSheep());

		addChallenge(new ChallengeLucky7());
		addChallenge(new ChallengeLightningRocket());
		addChallenge(new ChallengeExplodedClouds());
		addChallenge(new ChallengeJackpot());

		addChallenge(new ChallengeSurprisedSheep());
		addChallenge(new ChallengeSnowlessTrees());

		addChallenge(new ChallengeBiplaneStars());

		addChallenge(new ChallengePartyHorns());
		addChallenge(new ChallengeHoneyHarvest());

		// Unlike the photo block above, these photo challenges neither check sign 33 nor override
		// start, so they never call animateCameraButton and keep the base Challenge start
		// unchanged.
		addChallenge(new ChallengePhotoFireworks());
		addChallenge(new ChallengePhotoSurprise());

		addChallenge(new ChallengePhotoFlyingGreetings());
	}

	/**
	 * SparseArray.put replaces any existing entry for the same key, so a duplicate type keeps only
	 * the last challenge registered.
	 */
	private void addChallenge(Challenge challenge) {
		mChallenges.put(challenge.getType(), challenge);
	}

	/**
	 * SparseArray.get without a default returns null for a type that was never registered, so
	 * callers must handle a missing challenge themselves.
	 */
	public Challenge getChallenge(int type) {
		return mChallenges.get(type);
	}

	//ACTUAL CHALLENGES

	public class ChallengeThrow extends Challenge {
		public ChallengeThrow() {
			// Each subclass hands fixed constants to the Challenge constructor; the image names
			// repeat across classes, for example every photo challenge passes
			// sign_challenge_camera.png.
			super(1, 2131820683, 2131820618, "sign_challenge_throw.png", 1);
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// The bound grows with level and is capped at 11, and nextInt(bound) yields
			// 0..bound-1. At level 0 the bound is 3, so rand is 0..2 and mLimit is 5..7. From
			// level 8 on, rand is 0..10 and mLimit is 5..15.
			int rand = Math.min(mScene.levelControl.getLevel()+3, 11);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 5+rand;
			// Integer division adds one reward step per five extra targets: rand 0..4 gives 1,
			// 5..9 gives 2, 10 gives 3.
			this.mReward = 1+(rand / 5);
		}
	}
	
	public class ChallengeGrass extends Challenge {
		public ChallengeGrass() {
			super(2, 2131820684, 2131820619, "sign_challenge_grass.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//players' grass must be unlocked
			return ItemContainer.getInstance().getItemById(14).isAvailable();
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// At level 0 the bound is 1, so nextInt(1) always returns 0, giving mLimit 5 and
			// mReward 3. From level 10 on, rand spans 0..10, so mLimit is 5..15 and mReward is
			// 3..5.
			int rand = Math.min(mScene.levelControl.getLevel()+1, 11);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 5+rand;
			this.mReward = 3+(rand / 5);
		}
	}
	
	public class ChallengeNewSheep extends Challenge {
		public ChallengeNewSheep() {
			super(3, 2131820685, 2131820620, "sign_challenge_newsheep.png", 6);
		}

		@Override
		public boolean isAllowed() {
			//if the player is full, we can't do this
			return mScene.sheepTracker.getFlockSize() < 15;
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// The cap of 2 leaves only two outcomes. Level 0 gives bound 1, rand 0, mLimit 2 and
			// mReward 7. Any higher level gives rand 0 or 1, so mLimit is 2 or 3 and mReward is 7
			// or 9.
			int rand = Math.min(mScene.levelControl.getLevel()+1, 2);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 2+rand;
			this.mReward = 7+(rand*2);
		}
	}
	
	public class ChallengeLargePuddles extends Challenge {
		public ChallengeLargePuddles() {
			super(4, 2131820686, 2131820621, "sign_challenge_puddle.png", 3);
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// With the cap at 10, rand reaches 0..9 once level is 9 or more, so mLimit spans 2..11
			// and mReward is 3 + rand/4, giving 3..5.
			int rand = Math.min(mScene.levelControl.getLevel()+1, 10);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 2+rand;
			this.mReward = 3+(rand / 4);
		}
	}

	public class ChallengeBlackSheep extends Challenge {
		public ChallengeBlackSheep() {
			super(5, 2131820687, 2131820622, "sign_challenge_blacksheep.png", 5);
		}

		/**
		 * Only eligibility is customised here; start is inherited from Challenge, so the limits
		 * and reward come from the base class.
		 */
		@Override
		public boolean isAllowed() {
			//needs level & a flock that is not too big
			return mScene.levelControl.getLevel() > 0 && mScene.sheepTracker.getFlockSize() < 25;
		}
	}
	
	public class ChallengeAggroSheep extends Challenge {
		public ChallengeAggroSheep() {
			super(6, 2131820688, 2131820623, "sign_challenge_aggro_sheep.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//not in the first level
			return mScene.levelControl.getLevel() > 0;
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// Same bound shape as LargePuddles but starting at 5. At level 9 and up, rand is 0..9,
			// so mLimit is 5..14 and mReward is 3..5.
			int rand = Math.min(mScene.levelControl.getLevel()+1, 10);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 5+rand;
			this.mReward = 3+(rand / 4);
		}
	}
	
	public class ChallengeChainLightning extends Challenge {
		public ChallengeChainLightning() {
			super(7, 2131820689, 2131820624, "sign_challenge_lightning.png", 5);
		}

		/**
		 * Sign 12 must report state 6; RollingThunder checks the same sign and state.
		 */
		@Override
		public boolean isAllowed() {
			//needs a somewhat huge flock, level & sign 12 in state 6
			return (mScene.sheepTracker.getFlockSize() > 10) &&
					mScene.levelControl.getLevel() > 1 && mScene.signManager.getSign(12).getState() == 6;
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// Because isAllowed demands level above 1, the bound is at least 3 when used as
			// intended. From level 5 it is 6, so rand is 0..5, mLimit is 3..8 and mReward is 5..7.
			int rand = Math.min(mScene.levelControl.getLevel()+1, 6);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 3+rand;
			this.mReward = 5+(rand / 2);
		}
	}
	
	public class ChallengeRollingThunder extends Challenge {
		public ChallengeRollingThunder() {
			super(8, 2131820690, 2131820625, "sign_challenge_rolling_thunder.png", 5);
		}

		/**
		 * There is no start override, so the limits come from Challenge.start.
		 */
		@Override
		public boolean isAllowed() {
			//only in later levels with sign 12 in state 6
			return mScene.levelControl.getLevel() > 4 && mScene.signManager.getSign(12).getState() == 6;
		}
	}
	
	public class ChallengeFlowerPower extends Challenge {
		public ChallengeFlowerPower() {
			super(9, 2131820691, 2131820626, "sign_challenge_flowerpower.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//not possible if player already has too many
			return mScene.sheepTracker.getFlockSize()<23;
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// At level 0 the bound is 2, so mLimit is 2..3 and mReward is 3. From level 4 the
			// bound is 6, so mLimit is 2..7 and mReward is 3 + rand/2, giving 3..5.
			int rand = Math.min(mScene.levelControl.getLevel()+2, 6);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 2+rand;
			this.mReward = 3+(rand / 2);
		}
	}
	
	public class ChallengeParty extends Challenge {
		public ChallengeParty() {
			super(10, 2131820692, 2131820627, "sign_challenge_cake.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//party item must be unlocked
			return ItemContainer.getInstance().getItemById(8).isAvailable();
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// The chained assignment makes the reward equal to the drawn limit, 1..3.
			this.mReward = this.mLimit = mScene.random.nextInt(3)+1;
		}
	}
	
	public class ChallengeMushrooms extends Challenge {
		public ChallengeMushrooms() {
			super(11, 2131820693, 2131820628, "sign_challenge_mushrooms.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//already existing mushrooms are a pre-requisite
			return mScene.mushroomSpawner.getMushroomCount() > 1;
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// Math.max keeps the nextInt bound at least 1, because nextInt throws for a bound of
			// zero. With 4 mushrooms, mLimit is 1..4, so it never exceeds the current mushroom
			// count when that is positive. mReward is left as Challenge set it.
			this.mLimit = mScene.random.nextInt(Math.max(1, mScene.mushroomSpawner.getMushroomCount()))+1;
		}
	}
	
	public class ChallengeWetSheep extends Challenge {
		public ChallengeWetSheep() {
			super(12, 2131820694, 2131820629, "sign_challenge_wet_sheep.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//needs to have at least a few dry sheep & must not be cold
			return mScene.sheepTracker.getFlockSize()-mScene.sheepTracker.getNumberOfDrenchedSheep()>5 && !mScene.levelControl.getInfo().isCold && mScene.levelControl.getLevel() > 0;
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// The base is the number of sheep that are not drenched, minus one, capped at 8. With
			// 7 dry sheep the bound is 6, so mLimit is 2..7 and mReward is 3 + rand/3, giving
			// 3..4. The Math.max guard keeps nextInt valid if start runs when few dry sheep
			// remain.
			int rand = Math.min(mScene.sheepTracker.getFlockSize()-mScene.sheepTracker.getNumberOfDrenchedSheep()-1, 8);
			rand = mScene.random.nextInt(Math.max(1, rand));
			this.mLimit = 2+rand;
			this.mReward = 3+(rand / 3);
		}
	}
	
	public class ChallengeRemoveThunderclouds extends Challenge {
		public ChallengeRemoveThunderclouds() {
			super(13, 2131820695, 2131820630, "sign_challenge_thundercloud.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//needs to have at least two clouds of category 16
			return mScene.generalTracker.getNumberOfCloudsInCategory(16) > 1;
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// Uses the current count of category-16 clouds, capped at 5. With 3 such clouds, rand
			// is 0..2, so mLimit is 1..3. The limit therefore never exceeds the clouds present
			// while the count is 5 or less.
			int rand = Math.min(mScene.generalTracker.getNumberOfCloudsInCategory(16), 5);
			rand = mScene.random.nextInt(Math.max(1, rand));
			this.mLimit = 1+rand;
			this.mReward = 1+(rand / 2);
		}
	}
	
	public class ChallengeHappypoints extends Challenge {
		public ChallengeHappypoints() {
			super(14, 2131820696, 2131820631, "sign_challenge_happypoints.png", 1);
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// The bound is level+2 capped at 10, so it is at least 2 for non-negative levels.
			// mLimit is 3..4 at level 0 and 3..12 from level 8. mReward keeps its base value.
			int rand = Math.min(mScene.levelControl.getLevel()+2, 10);
			this.mLimit = 3+mScene.random.nextInt(rand);
		}
	}
	
	public class ChallengeDrySheep extends Challenge {
		public ChallengeDrySheep() {
			super(15, 2131820697, 2131820632, "sign_challenge_dry_sheep.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//needs to have at least a few wet sheep
			return mScene.sheepTracker.getNumberOfDrenchedSheep()>2 && mScene.levelControl.getLevel() > 0;
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// The bound is drenched-1 capped at 5. isAllowed requires more than 2 drenched sheep,
			// so with 3 the bound is 2 and mLimit is 2..3. Up to 6 drenched sheep, mLimit never
			// exceeds the drenched count.
			int rand = Math.min(mScene.sheepTracker.getNumberOfDrenchedSheep()-1, 5);
			rand = mScene.random.nextInt(Math.max(1, rand));
			this.mLimit = 2+rand;
			this.mReward = 3+(rand / 2);
		}
	}
	
	public class ChallengeCatchLamb extends Challenge {
		public ChallengeCatchLamb() {
			super(16, 2131820698, 2131820633, "sign_challenge_catch_lamb.png", 5);
		}

		@Override
		public boolean isAllowed() {
			//not for early levels or full flocks
			return mScene.levelControl.getLevel() > 5 && mScene.sheepTracker.getFlockSize()<22;
		}
	}
	
	public class ChallengeRainClouds extends Challenge {
		public ChallengeRainClouds() {
			super(17, 2131820699, 2131820634, "sign_challenge_rainclouds.png", 1);
		}

		@Override
		public boolean isAllowed() {
			return mScene.generalTracker.getNumberOfCloudsInCategory(8) < 2 && mScene.levelControl.getLevel() > 0;
		}

		@Override
		public void start() {
			// The counter starts at the number of category-8 clouds already present rather than 0,
			// so existing clouds count toward the goal.
			this.mCounter = mScene.generalTracker.getNumberOfCloudsInCategory(8);
			// Under isAllowed the count is 0 or 1, so the bound becomes 1 after Math.max and rand
			// is always 0, giving mLimit 3 and mReward 1. The range widens only if start runs with
			// more clouds.
			int rand = Math.min(mCounter, 4);
			rand = mScene.random.nextInt(Math.max(1, rand));
			this.mLimit = 3+rand;
			this.mReward = 1+(rand / 2);
		}
	}
	
	public class ChallengeThunderclouds extends Challenge {
		public ChallengeThunderclouds() {
			super(18, 2131820700, 2131820635, "sign_challenge_thunder.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//thunder requires later levels to be met
			return mScene.generalTracker.getNumberOfCloudsInCategory(16) < 2 && mScene.levelControl.getLevel() > 4;
		}

		@Override
		public void start() {
			// This mirrors RainClouds for category 16. Within isAllowed's condition of fewer than
			// 2 clouds, rand is always 0, giving mLimit 3 and mReward 3, and the counter starts at
			// the clouds already present.
			this.mCounter = mScene.generalTracker.getNumberOfCloudsInCategory(16);
			int rand = Math.min(mCounter, 4);
			rand = mScene.random.nextInt(Math.max(1, rand));
			this.mLimit = 3+rand;
			this.mReward = 3+(rand / 2);
		}
	}
	
	public class ChallengeElectricDreams extends Challenge {
		public ChallengeElectricDreams() {
			super(19, 2131820701, 2131820636, "sign_challenge_electric_dreams.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//needs sleeping sheep & level
			return mScene.sheepTracker.getNumberOfSleepingSheep() > 2 && mScene.levelControl.getLevel() > 3;
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// isAllowed needs more than 2 sleeping sheep, so the bound is 2 or 3. With 3 sleeping
			// sheep, mLimit is 1..2, and it can never exceed the sleeping count minus one.
			int rand = Math.min(mScene.sheepTracker.getNumberOfSleepingSheep()-1, 3);
			rand = mScene.random.nextInt(Math.max(1, rand));
			this.mLimit = 1+rand;
			// The same allowItem(40) call is made when WetDreams, PhotoSleepingSheep and
			// MorningCoffee start.
			mScene.flockPermissions.allowItem(40);
			this.mReward = this.mLimit;
		}
	}
	
	public class ChallengeWetDreams extends Challenge {
		public ChallengeWetDreams() {
			// This class reports type 21 while HappySheep, registered after it, reports 20;
			// registration order does not matter because the table is keyed by type.
			super(21, 2131820703, 2131820638, "sign_challenge_wet_dreams.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//needs to have a few sleeping dry sheep & not cold season
			return mScene.sheepTracker.getNumberOfSleepingDrySheep()>3 && !mScene.levelControl.getInfo().isCold && mScene.levelControl.getLevel() > 2;
		}

		@Override
		public void start() {
			// The counter starts at sleeping sheep minus sleeping dry sheep, so sleeping sheep
			// that are already wet count at once. With 5 sleeping and 4 dry, the counter is 1, the
			// bound is 0 and is raised to 1 by Math.max, so mLimit is 2 and mReward is 1.
			this.mCounter = mScene.sheepTracker.getNumberOfSleepingSheep()-mScene.sheepTracker.getNumberOfSleepingDrySheep();
			int rand = Math.min(mCounter-1, 4);
			rand = mScene.random.nextInt(Math.max(1, rand));
			this.mLimit = 2+rand;
			mScene.flockPermissions.allowItem(40);
			this.mReward = 1+(rand / 2);
		}
	}
	
	public class ChallengeHappySheep extends Challenge {
		public ChallengeHappySheep() {
			super(20, 2131820702, 2131820637, "sign_challenge_happy_sheep.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//needs big-ish flock
			return mScene.sheepTracker.getNumberOfHappySheep()<2 && mScene.sheepTracker.getFlockSize()>8;
		}

		@Override
		public void start() {
			// The counter starts with the sheep that are already happy, fewer than 2 under
			// isAllowed.
			this.mCounter = mScene.sheepTracker.getNumberOfHappySheep();
			// isAllowed requires a flock over 8, so flock/2 is at least 4. A flock of 9 gives
			// bound 4 and mLimit 2..5. A flock of 10 or more gives bound 5, mLimit 2..6 and
			// mReward 3..5.
			int rand = Math.min(mScene.sheepTracker.getFlockSize()/2, 5);
			rand = mScene.random.nextInt(Math.max(1, rand));
			this.mLimit = 2+rand;
			this.mReward = 3+(rand / 2);
		}
	}
	
	public class ChallengeSheepDance extends Challenge {
		public ChallengeSheepDance() {
			super(22, 2131820704, 2131820639, "sign_challenge_dancing_sheep.png", 5);
		}

		@Override
		public boolean isAllowed() {
			//need big ish flock & item
			return mScene.sheepTracker.getFlockSize()>3 && mScene.sheepTracker.getNumberOfDancingSheep()<2
					&& ItemContainer.getInstance().getItemById(13).isAvailable();
		}

		@Override
		public void start() {
			// The counter begins at the current dancers. isAllowed needs a flock over 3, so
			// flock-3 is at least 1. A flock of 4 gives mLimit 2 and mReward 5. A flock of 6 or
			// more gives bound 3, mLimit 2..4 and mReward 5..6.
			this.mCounter = mScene.sheepTracker.getNumberOfDancingSheep();
			int rand = Math.min(mScene.sheepTracker.getFlockSize()-3, 3);
			rand = mScene.random.nextInt(Math.max(1, rand));
			this.mLimit = 2+rand;
			this.mReward = 5+(rand / 2);
		}
	}

	public class ChallengeApples extends Challenge {
		public ChallengeApples() {
			super(23, 2131820705, 2131820640, "sign_challenge_apples.png", 5);
		}

		@Override
		public boolean isAllowed() {
			//apples unlocked
			return ItemContainer.getInstance().getItemById(0).isAvailable();
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// The range depends on a second item. Without item 1, rand is 0..2, so mLimit is 2..4
			// and mReward is 5. With item 1, rand is 0..11, so mLimit is 2..13 and mReward is
			// 5..7.
			int rand = 3;
			if (ItemContainer.getInstance().getItemById(1).isAvailable()) {
				rand = 12;
			}
			rand = mScene.random.nextInt(rand);
			this.mLimit = 2+rand;
			this.mReward = 5+(rand / 5);
		}
	}
	
	public class ChallengeShadowSheep extends Challenge {
		public ChallengeShadowSheep() {
			super(24, 2131820706, 2131820641, "sign_challenge_shadow_sheep.png", 1);
		}

		/**
		 * This reads the scenario from mScene.getScenario(), while Rock and the goal challenges
		 * read levelControl.getInfo().scenario.
		 */
		@Override
		public boolean isAllowed() {
			//needs level
			//not for scenario 14
			return mScene.levelControl.getLevel() > 0 && mScene.sheepTracker.getFlockSize()>4 && mScene.getScenario() != 14 && mScene.sheepTracker.getNumberOfSheepInShadow() < 4;
		}

		@Override
		public void start() {
			// The counter starts at the sheep already in shadow, which isAllowed keeps below 4.
			this.mCounter = mScene.sheepTracker.getNumberOfSheepInShadow();
			int rand = mScene.sheepTracker.getFlockSize()-4;
			rand = mScene.random.nextInt(Math.max(1, rand));
			// The cap is applied after drawing, so large flocks pile up on 3. A flock of 10 draws
			// 0..5, which clamps to 0,1,2,3,3,3, so mLimit is 4..7 with 7 half the time. mReward
			// keeps its base value.
			rand = Math.min(rand, 3);
			this.mLimit = 4+rand;
		}
	}
	
	public class ChallengeSheepImpact extends Challenge {
		public ChallengeSheepImpact() {
			super(25, 2131820707, 2131820642, "sign_challenge_sheep_impact.png", 3);
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// This uses the same bound as Throw, capped at 11, but starts at 4: from level 8,
			// mLimit is 4..14 and mReward is 3..5.
			int rand = Math.min(mScene.levelControl.getLevel()+3, 11);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 4+rand;
			this.mReward = 3+(rand / 5);
		}
	}
	
	public class ChallengeRock extends Challenge {
		public ChallengeRock() {
			super(26, 2131820708, 2131820643, "sign_challenge_rock.png", 1);
		}

		@Override
		public boolean isAllowed() {
			return mScene.levelControl.getLevel() > 0 && mScene.levelControl.getInfo().scenario != 12;//not for scenario 12
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// At level 0, rand is 0..2, so mLimit is 2..4 and mReward is 1. From level 5 the bound
			// is 8, so mLimit is 2..9 and mReward is 1..2.
			int rand = Math.min(mScene.levelControl.getLevel()+3, 8);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 2+rand;
			this.mReward = 1+(rand / 4);
		}
	}
	
	public class ChallengeNames extends Challenge {
		public ChallengeNames() {
			super(27, 2131820709, 2131820644, "sign_challenge_name.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//names must be purchased & flock must be sufficiently big to name
			return ItemContainer.getInstance().getItemById(7).isAvailable()
					&& mScene.sheepTracker.getFlockSize()-mScene.sheepTracker.getNumberOfNamedSheep()>3;
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// The base is the unnamed sheep minus one, capped at 6. isAllowed needs more than 3
			// unnamed sheep, so with 4 the bound is 3 and mLimit is 1..3. mLimit always stays
			// below the unnamed count.
			int rand = Math.max(1, Math.min(mScene.sheepTracker.getFlockSize()-mScene.sheepTracker.getNumberOfNamedSheep()-1,6));
			rand = mScene.random.nextInt(rand);
			this.mLimit = 1+rand;
			this.mReward = 1+(rand / 3);
		}
	}

	public class ChallengeRoll extends Challenge {
		public ChallengeRoll() {
			super(28, 2131820710, 2131820645, "sign_challenge_roll.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//needs level
			return mScene.levelControl.getLevel() > 2;
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// isAllowed requires level above 2, so the bound starts at 5, giving mLimit 2..6 and
			// mReward 1. From level 10 it is 12, so mLimit is 2..13 and mReward is 1..3.
			int rand = Math.min(mScene.levelControl.getLevel()+2, 12);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 2+rand;
			this.mReward = 1+(rand / 5);
		}
	}

	public class ChallengeRing extends Challenge {
		public ChallengeRing() {
			super(29, 2131820711, 2131820646, "sign_challenge_ring.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//item necessary
			return ItemContainer.getInstance().getItemById(23).isAvailable();
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// From level 8, rand is 0..9, so mLimit is 2..11. Dividing by 6 lifts mReward from 3
			// to 4 only when rand is 6 or more.
			int rand = Math.min(mScene.levelControl.getLevel()+2, 10);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 2+rand;
			this.mReward = 3+(rand / 6);
		}
	}

	public class ChallengeTrampoline extends Challenge {
		public ChallengeTrampoline() {
			super(30, 2131820712, 2131820647, "sign_challenge_trampoline.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//item necessary
			return ItemContainer.getInstance().getItemById(27).isAvailable();
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// The bound grows two per level: level 0 gives 2, so mLimit is 8..9. It caps at 25
			// from level 12, so rand is 0..24, mLimit is 8..32 and mReward is 3 + rand/10, giving
			// 3..5.
			int rand = Math.min(mScene.levelControl.getLevel()*2+2, 25);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 8+rand;
			this.mReward = 3+(rand / 10);
		}
	}

	public class ChallengeAir extends Challenge {
		public ChallengeAir() {
			super(31, 2131820713, 2131820648, "sign_challenge_air.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//item necessary & level
			//also not for very small flocks
			return ItemContainer.getInstance().getItemById(3).isAvailable() && mScene.levelControl.getLevel()>2
					&& mScene.sheepTracker.getFlockSize()>3;
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// isAllowed requires a flock over 3, so flock-2 is at least 2. A flock of 4 gives
			// mLimit 3..4 and mReward 3. A flock of 8 or more gives bound 6, mLimit 3..8 and
			// mReward 3..5.
			int rand = Math.max(1, Math.min(mScene.sheepTracker.getFlockSize()-2,6));
			rand = mScene.random.nextInt(rand);
			this.mLimit = 3+rand;
			this.mReward = 3+(rand / 2);
		}
	}
	
	public class ChallengeSheepCollision extends Challenge {
		public ChallengeSheepCollision() {
			super(32, 2131820714, 2131820649, "sign_challenge_sheep_collision.png", 3);
		}

		/**
		 * There is no start override; the limits come from Challenge.start.
		 */
		@Override
		public boolean isAllowed() {
			//prerequisite level
			//requires two sheep
			return mScene.levelControl.getLevel()>5 && mScene.sheepTracker.getFlockSize()>1;
		}
	}
	
	public class ChallengeInjection extends Challenge {
		public ChallengeInjection() {
			super(33, 2131820715, 2131820650, "sign_challenge_injection.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite item & injured sheep
			return mScene.sheepTracker.getNumberOfInjuredSheep()>1 && ItemContainer.getInstance().getItemById(15).isAvailable();
		}

		@Override
		public void start() {
			this.mCounter = 0;
			// isAllowed needs more than one injured sheep, so the bound is at least 1 even without
			// the guard. With 3 injured, the bound is 2, so mLimit is 2..3 and mReward is 3.
			int rand = Math.min(Math.max(1, mScene.sheepTracker.getNumberOfInjuredSheep()-1), 5);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 2+rand;
			this.mReward = 3+(rand / 2);
		}
	}
	
	public class ChallengePhotoCountSheep extends Challenge {
		public ChallengePhotoCountSheep() {
			super(34, 2131820774, 2131820748, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: player must have camera and must have solved sign 33
			return mScene.sheepTracker.getFlockSize() > 4 && mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			// The camera button is animated before the targets are set; the call sequence is the
			// same in the other photo starts that draw their own limits.
			mScene.animateCameraButton(3);
			this.mCounter = 0;
			// The base is flock-4, which isAllowed keeps at least 1, capped at 15. A flock of 6
			// gives mLimit 4..5, and from 19 sheep mLimit is 4..18. mReward keeps its base value.
			int rand = Math.min(Math.max(1, mScene.sheepTracker.getFlockSize()-4),15);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 4+rand;
		}
	}
	
	public class ChallengePhotoSilence extends Challenge {
		public ChallengePhotoSilence() {
			super(35, 2131820775, 2131820749, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: player must have camera and must have solved sign 33 and sheep, not for scenario 12
			return mScene.sheepTracker.getFlockSize() > 3 && mScene.levelControl.getLevel()>0 && mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera() && mScene.levelControl.getInfo().scenario != 12;
		}

		@Override
		public void start() {
			// The base start runs first and its limits are kept; only the camera animation is
			// added.
			super.start();
			mScene.animateCameraButton(3);
		}
	}
	
	public class ChallengePhotoHappySheep extends Challenge {
		public ChallengePhotoHappySheep() {
			super(36, 2131820776, 2131820750, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: player must have camera and must have solved sign 33 and at least some sheep
			return mScene.sheepTracker.getFlockSize() > 3 && mScene.levelControl.getLevel()>1 && mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			mScene.animateCameraButton(3);
			this.mCounter = 0;
			// isAllowed needs a flock over 3, so flock/2 is at least 2. A flock of 4 gives mLimit
			// 1..2 and mReward 3. A flock of 10 or more gives bound 5, mLimit 1..5 and mReward
			// 3..5.
			int rand = Math.min(Math.max(1, mScene.sheepTracker.getFlockSize()/2),5);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 1+rand;
			this.mReward = 3+(rand / 2);
		}
	}
	
	public class ChallengePhotoAngrySheep extends Challenge {
		public ChallengePhotoAngrySheep() {
			super(37, 2131820777, 2131820751, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: player must have camera and must have solved sign 33 and at least some sheep
			return mScene.sheepTracker.getFlockSize() > 3 && mScene.levelControl.getLevel()>6 && mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			mScene.animateCameraButton(3);
			this.mCounter = 0;
			// The draw is identical to PhotoHappySheep: the bound is flock/2 capped at 5, so
			// mLimit is 1..5 and mReward is 3..5 for large flocks.
			int rand = Math.min(Math.max(1, mScene.sheepTracker.getFlockSize()/2),5);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 1+rand;
			this.mReward = 3+(rand / 2);
		}
	}
	
	public class ChallengePhotoFlyingSheep extends Challenge {
		public ChallengePhotoFlyingSheep() {
			super(38, 2131820778, 2131820752, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: player must have camera and must have solved sign 33 and at least some sheep
			return mScene.sheepTracker.getFlockSize() > 3 && mScene.levelControl.getLevel()>5 && ItemContainer.getInstance().getItemById(3).isAvailable() && mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			mScene.animateCameraButton(3);
			this.mCounter = 0;
			// The cap is 4 rather than 5. A flock of 4 gives mLimit 1..2, and a flock of 8 or more
			// gives mLimit 1..4 and mReward 3..4.
			int rand = Math.min(Math.max(1, mScene.sheepTracker.getFlockSize()/2),4);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 1+rand;
			this.mReward = 3+(rand / 2);
		}
	}
	
	public class ChallengePhotoSleepingSheep extends Challenge {
		public ChallengePhotoSleepingSheep() {
			super(39, 2131820779, 2131820753, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: player must have camera and must have solved sign 33 and at least some sheep
			return mScene.sheepTracker.getFlockSize() > 3 && mScene.levelControl.getLevel()>4 && mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			mScene.animateCameraButton(3);
			this.mCounter = 0;
			// mLimit is 1 or 2 and mReward keeps its base value; allowItem(40) matches the other
			// sleep-related starts.
			this.mLimit = 1+mScene.random.nextInt(2);
			mScene.flockPermissions.allowItem(40);
		}
	}
	
	public class ChallengePhotoRollingSheep extends Challenge {
		public ChallengePhotoRollingSheep() {
			super(40, 2131820780, 2131820754, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: player must have camera and must have solved sign 33 and at least some sheep
			return mScene.sheepTracker.getFlockSize() > 0 && mScene.levelControl.getLevel()>2 && mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}
	}
	
	public class ChallengePhotoEatingSheep extends Challenge {
		public ChallengePhotoEatingSheep() {
			super(41, 2131820781, 2131820755, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: player must have camera and must have solved sign 33 and at least some sheep
			return mScene.sheepTracker.getFlockSize() > 3 && mScene.levelControl.getLevel()>3 && mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			mScene.animateCameraButton(3);
			this.mCounter = 0;
			// The bound is flock/2 capped at 4, so mLimit reaches 1..4, but mReward is only 1 +
			// rand/2, giving 1..2.
			int rand = Math.min(Math.max(1, mScene.sheepTracker.getFlockSize()/2),4);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 1+rand;
			this.mReward = 1+(rand / 2);
		}
	}
	
	public class ChallengePhotoWetSheep extends Challenge {
		public ChallengePhotoWetSheep() {
			super(42, 2131820782, 2131820756, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: player must have camera and must have solved sign 33 and at least some sheep & not cold
			return mScene.sheepTracker.getFlockSize() > 4 && !mScene.levelControl.getInfo().isCold && mScene.levelControl.getLevel()>0 && mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			mScene.animateCameraButton(3);
			this.mCounter = 0;
			// isAllowed needs a flock over 4, so the bound is at least 3. A flock of 5 gives
			// mLimit 2..4 and mReward 1. From 10 sheep the bound is 8, so mLimit is 2..9 and
			// mReward is 1..3.
			int rand = Math.min(Math.max(1, mScene.sheepTracker.getFlockSize()-2),8);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 2+rand;
			this.mReward = 1+(rand / 3);
		}
	}
	
	public class ChallengePhotoPoisonedSheep extends Challenge {
		public ChallengePhotoPoisonedSheep() {
			super(43, 2131820783, 2131820757, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: player must have camera and must have solved sign 33 and at least some sheep & mushrooms
			return mScene.sheepTracker.getFlockSize() > 0 && mScene.signManager.getSign(33).isSolved()
					&& mScene.flockPermissions.getPermissionScreenshotCamera()
					&& mScene.levelControl.getLevel()>4 && mScene.mushroomSpawner.getMushroomCount()>0;
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}
	}
	
	public class ChallengePhotoCheese extends Challenge {
		public ChallengePhotoCheese() {
			super(44, 2131820784, 2131820758, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: player must have camera and must have solved sign 33 and at least some sheep & level
			return mScene.sheepTracker.getFlockSize() > 0 && mScene.levelControl.getLevel()>3 && mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}
	}
	
	public class ChallengePhotoLove extends Challenge {
		public ChallengePhotoLove() {
			super(45, 2131820785, 2131820759, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: player must have camera and must have solved sign 33 and at least 4 sheep
			return mScene.sheepTracker.getFlockSize() > 3 && mScene.levelControl.getLevel()>2 && mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}
	}
	
	public class ChallengePhotoBabySheep extends Challenge {
		public ChallengePhotoBabySheep() {
			super(46, 2131820786, 2131820760, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: player must have camera and must have solved sign 33 and an okay number of sheep
			return mScene.sheepTracker.getFlockSize() < 10 && mScene.levelControl.getLevel()>1 && mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}
	}
	
	public class ChallengePhotoDancingSheep extends Challenge {
		public ChallengePhotoDancingSheep() {
			super(47, 2131820787, 2131820761, "sign_challenge_camera.png", 5);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: player must have camera and must have solved sign 33 and sufficiently large flock and big level and dance item
			return mScene.sheepTracker.getFlockSize() > 5 && mScene.levelControl.getLevel()>6 && ItemContainer.getInstance().getItemById(13).isAvailable()
					&& mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			mScene.animateCameraButton(3);
			this.mCounter = 0;
			// isAllowed requires more than 5 sheep, so flock/2 is at least 3 and the bound is
			// always 3 in practice. That gives mLimit 1..3 and mReward 5 + rand/2, either 5 or 6.
			int rand = Math.min(Math.max(1, mScene.sheepTracker.getFlockSize()/2),3);
			rand = mScene.random.nextInt(rand);
			this.mLimit = 1+rand;
			this.mReward = 5+(rand / 2);
		}
	}
	
	public class ChallengePhotoBlackWhite extends Challenge {
		public ChallengePhotoBlackWhite() {
			super(48, 2131820788, 2131820762, "sign_challenge_camera.png", 5);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: player must have camera and must have solved sign 33 and sufficiently large flock and big level
			return mScene.sheepTracker.getFlockSize() > 6 && mScene.levelControl.getLevel()>5
					&& mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			mScene.animateCameraButton(3);
			this.mCounter = 0;
			// This does not call super.start, so mReward is whatever Challenge already holds; the
			// goal is fixed at one.
			this.mLimit = 1;
		}
	}
	
	public class ChallengePhotoLightning extends Challenge {
		public ChallengePhotoLightning() {
			super(49, 2131820789, 2131820763, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: player must have camera and must have solved sign 33 and sufficiently large flock and big level
			return mScene.sheepTracker.getFlockSize() > 5 && mScene.levelControl.getLevel()>2
					&& mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}
	}
	
	public class ChallengePhotoName extends Challenge {
		public ChallengePhotoName() {
			super(50, 2131820790, 2131820764, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: name owned, player must have camera and must have solved sign 33 and no named sheep
			return ItemContainer.getInstance().getItemById(7).isAvailable() && mScene.sheepTracker.getNumberOfNamedSheep()==0
					&& mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}
	}
	
	public class ChallengePhotoBirthdayParty extends Challenge {
		public ChallengePhotoBirthdayParty() {
			super(51, 2131820791, 2131820765, "sign_challenge_camera.png", 5);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: party item owned, player must have camera and must have solved sign 33 and small flock
			return ItemContainer.getInstance().getItemById(8).isAvailable()
					&& mScene.sheepTracker.getFlockSize() < 10 && mScene.signManager.getSign(33).isSolved()
					&& mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}
	}
	
	public class ChallengePhotoTombstone extends Challenge {
		public ChallengePhotoTombstone() {
			super(52, 2131820792, 2131820766, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: tombstone must be on pasture, player must have camera and must have solved sign 33
			return mScene.getPastureTombstones().size() > 0 && mScene.signManager.getSign(33).isSolved()
					&& mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}
	}

	public class ChallengeShearSheep extends Challenge {
		public ChallengeShearSheep() {
			super(53, 2131820716, 2131820651, "sign_challenge_shear_sheep.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: shearing must be enabled somehow & weather must not be too bad
			return ItemContainer.getInstance().getItemById(32).isAvailable() && mScene.generalTracker.getNumberOfCloudsInCategory(16) == 0
					&& mScene.generalTracker.getNumberOfCloudsInCategory(8) < 2;
		}

		@Override
		public void start() {
			super.start();
			int diff = mScene.sheepTracker.getFlockSize();
			// A single sheep gets mLimit 1 and keeps the base reward. Any other size, including 0,
			// goes to the else branch: a flock of 2 gives bound 1 and mLimit 2, and a flock of 5
			// or more gives mLimit 2..4 and mReward 3..4.
			if (diff == 1) {//small flock
				this.mLimit = 1;
			} else {//big flock
				diff = Math.max(1, Math.min(diff-2, 3));	
				diff = mScene.random.nextInt(diff);
				this.mLimit = 2+diff;
				this.mReward = 3+(diff / 2);
			}
		}
	}

	public class ChallengeResurrectSheep extends Challenge {
		public ChallengeResurrectSheep() {
			super(54, 2131820717, 2131820652, "sign_challenge_resurrect.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: tombstones must be on pasture & player must not have full flock
			return mScene.getPastureTombstones().size() > 0 && mScene.sheepTracker.getFlockSize() < 15;
		}
	}

	public class ChallengeTradeSheep extends Challenge {
		public ChallengeTradeSheep() {
			super(55, 2131820718, 2131820653, "sign_challenge_trade_sheep.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: player must have the shop icon
			return mScene.flockPermissions.getPermissionShopIcon();
		}
	}

	public class ChallengeToySheep extends Challenge {
		public ChallengeToySheep() {
			super(56, 2131820719, 2131820654, "sign_challenge_plushsheep.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: toy sheep unlocked, already sufficiently many sheep owned & not many toy sheep owned yet
			return ItemContainer.getInstance().getItemById(34).isAvailable() && mScene.sheepTracker.getFlockSize() > 10
					&& mScene.sheepTracker.getNumberOfToySheep() < 4;
		}
	}

	public class ChallengePerfume extends Challenge {
		public ChallengePerfume() {
			super(57, 2131820720, 2131820655, "sign_challenge_fragrance_for_sheep.png", 5);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: fragrance unlocked, flock not too big
			return ItemContainer.getInstance().getItemById(17).isAvailable() && mScene.sheepTracker.getFlockSize() < 15;
		}

		@Override
		public void start() {
			super.start();
			int diff = mScene.sheepTracker.getFlockSize();
			// As in ShearSheep, a single sheep gives mLimit 1. Otherwise the bound is capped at 2,
			// so flocks of 2 or 3 give mLimit 2 and mReward 5, and flocks of 4 to 14 give mLimit
			// 2..3 and mReward 5..6, since diff is added without halving.
			if (diff == 1) {//small flock
				this.mLimit = 1;
			} else {//big flock
				diff = Math.max(1, Math.min(diff-2, 2));	
				diff = mScene.random.nextInt(diff);
				this.mLimit = 2+diff;
				this.mReward = 5+diff;
			}
		}
	}

	public class ChallengeMorningCoffee extends Challenge {
		public ChallengeMorningCoffee() {
			super(58, 2131820721, 2131820656, "sign_challenge_coffee.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: coffee unlocked, and sheep asleep
			return ItemContainer.getInstance().getItemById(10).isAvailable() && mScene.sheepTracker.getNumberOfSleepingSheep() > 0;
		}

		@Override
		public void start() {
			super.start();
			// The base start runs first, then item 40 is allowed, as in the other sleep-related
			// challenges.
			mScene.flockPermissions.allowItem(40);
		}
	}

	public class ChallengeLightningRod extends Challenge {
		public ChallengeLightningRod() {
			super(59, 2131820722, 2131820657, "sign_challenge_lightning_rod.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: item unlocked
			return ItemContainer.getInstance().getItemById(16).isAvailable();
		}

		@Override
		public void start() {
			super.start();
			// The base limit is overwritten with 3..5; the reward keeps the base value.
			this.mLimit = 3+mScene.random.nextInt(3);
		}
	}

	public class ChallengeDreamPass extends Challenge {
		public ChallengeDreamPass() {
			super(60, 2131820723, 2131820658, "sign_challenge_pass.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: one of the three items & sufficient number of sheep
			return (ItemContainer.getInstance().getItemById(2).isAvailable() || ItemContainer.getInstance().getItemById(35).isAvailable()
					|| ItemContainer.getInstance().getItemById(36).isAvailable())
					&& mScene.sheepTracker.getFlockSize() >= 2;
		}
	}

	public class ChallengeBathingFun extends Challenge {
		public ChallengeBathingFun() {
			super(61, 2131820724, 2131820659, "sign_challenge_bathing_fun.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: item unlocked
			return ItemContainer.getInstance().getItemById(19).isAvailable();
		}

		@Override
		public void start() {
			super.start();
			// The bound is flock-2 clamped to 1..4, so flocks of 3 or fewer give mLimit 2 and
			// flocks of 6 or more give mLimit 2..5. The reward comes from super.start.
			int diff = Math.max(1, Math.min(mScene.sheepTracker.getFlockSize()-2, 4));	
			this.mLimit = 2+mScene.random.nextInt(diff);
		}
	}
	public class ChallengeGoalSheep extends Challenge {
		public ChallengeGoalSheep() {
			super(62, 2131820725, 2131820660, "sign_challenge_soccer.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: only in scenario 12
			return mScene.levelControl.getInfo().scenario == 12;
		}

		@Override
		public void start() {
			super.start();
			// Flocks of 3 or fewer give bound 1, mLimit 2 and mReward 1. From 7 sheep the bound is
			// 5, so mLimit is 2..6 and mReward is 1..2.
			int diff = Math.max(1, Math.min(mScene.sheepTracker.getFlockSize()-2, 5));
			diff = mScene.random.nextInt(diff);
			this.mLimit = 2+diff;
			this.mReward = 1+(diff / 3);
		}
	}
	public class ChallengeGoalBall extends Challenge {
		public ChallengeGoalBall() {
			super(63, 2131820726, 2131820661, "sign_challenge_soccer.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: one of the three items available & scenario 12
			return (ItemContainer.getInstance().getItemById(2).isAvailable() || ItemContainer.getInstance().getItemById(35).isAvailable()
					|| ItemContainer.getInstance().getItemById(36).isAvailable()) && mScene.levelControl.getInfo().scenario == 12;
		}

		@Override
		public void start() {
			// This skips super.start and fixes the goal at 2, leaving mReward as Challenge holds
			// it.
			this.mCounter = 0;
			this.mLimit = 2;
		}
	}
	public class ChallengeGoalSheepshot extends Challenge {
		public ChallengeGoalSheepshot() {
			super(64, 2131820727, 2131820662, "sign_challenge_soccer.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: one of the three items available & scenario 12
			return (ItemContainer.getInstance().getItemById(2).isAvailable() || ItemContainer.getInstance().getItemById(35).isAvailable()
					|| ItemContainer.getInstance().getItemById(36).isAvailable()) && mScene.levelControl.getInfo().scenario == 12;
		}

		@Override
		public void start() {
			// The override only delegates, so the behaviour equals the inherited start.
			super.start();
		}
	}
	
	public class ChallengeJackOLantern extends Challenge {
		public ChallengeJackOLantern() {
			super(65, 2131820728, 2131820663, "sign_challenge_jack.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: item unlocked
			return ItemContainer.getInstance().getItemById(39).isAvailable();
		}

		@Override
		public void start() {
			super.start();
			// The base limit is replaced by 1 or 2.
			this.mLimit = 1+mScene.random.nextInt(2);
		}
	}
	
	public class ChallengeScaredyBats extends Challenge {
		public ChallengeScaredyBats() {
			super(66, 2131820729, 2131820664, "sign_challenge_bat.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: scenario 13
			return mScene.getScenario() == 13;
		}

		@Override
		public void start() {
			super.start();
			// The base limit is replaced by 3..7; the reward is untouched.
			this.mLimit = 3+mScene.random.nextInt(5);
		}
	}
	
	public class ChallengeStarBat extends Challenge {
		public ChallengeStarBat() {
			super(67, 2131820730, 2131820665, "sign_challenge_bat.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: scenario 13
			return mScene.getScenario() == 13;
		}

		@Override
		public void start() {
			super.start();
		}
	}
	
	public class ChallengeTrickOrTreat extends Challenge {
		public ChallengeTrickOrTreat() {
			super(68, 2131820731, 2131820666, "sign_challenge_trick.png", 5);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: item unlocked
			return ItemContainer.getInstance().getItemById(38).isAvailable();
		}

		@Override
		public void start() {
			super.start();
			// n is 0..2, so mLimit is 2..4. Integer halving gives mReward 5, 5, 6.
			int n = mScene.random.nextInt(3);
			this.mLimit = 2+n;
			this.mReward = 5+(n / 2);
		}
	}
	
	public class ChallengeWarmSheep extends Challenge {
		public ChallengeWarmSheep() {
			super(69, 2131820732, 2131820667, "sign_challenge_heat.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: item unlocked & at least two cold sheep
			return ItemContainer.getInstance().getItemById(9).isAvailable() && mScene.sheepTracker.getNumberOfColdSheep() > 1;
		}

		@Override
		public void start() {
			super.start();
			// The base is cold sheep minus 2, clamped to 1..3. With the minimum of 2 cold sheep
			// allowed, mLimit is 2 and mReward is 3. With 5 or more, mLimit is 2..4 and mReward is
			// 3..4, so the limit can exceed the cold count when there are 2 or 3 cold sheep.
			int diff = Math.max(1, Math.min(mScene.sheepTracker.getNumberOfColdSheep()-2, 3));	
			diff = mScene.random.nextInt(diff);
			this.mLimit = 2+diff;
			this.mReward = 3+(diff / 2);
		}
	}
	
	public class ChallengeWitches extends Challenge {
		public ChallengeWitches() {
			super(70, 2131820733, 2131820668, "sign_challenge_witch.png", 5);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: item unlocked & at least 3 sheep
			return ItemContainer.getInstance().getItemById(37).isAvailable() && mScene.sheepTracker.getFlockSize() > 2;
		}

		@Override
		public void start() {
			super.start();
			// This has the same shape as WarmSheep but is based on flock size and rewards 5 +
			// diff/2. A flock of 3 gives mLimit 2, and a flock of 5 or more gives mLimit 2..4 and
			// mReward 5..6.
			int diff = Math.max(1, Math.min(mScene.sheepTracker.getFlockSize()-2, 3));	
			diff = mScene.random.nextInt(diff);
			this.mLimit = 2+diff;
			this.mReward = 5+(diff / 2);
		}
	}
	
	public class ChallengeCampfire extends Challenge {
		public ChallengeCampfire() {
			super(71, 2131820734, 2131820669, "sign_challenge_fire.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: item unlocked & level
			return ItemContainer.getInstance().getItemById(9).isAvailable() && mScene.levelControl.getLevel() > 2;
		}

		@Override
		public void start() {
			super.start();
		}
	}
	
	public class ChallengePhotoWitch extends Challenge {
		public ChallengePhotoWitch() {
			super(72, 2131820793, 2131820767, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: player must have camera and must have solved sign 33 and must have item
			return ItemContainer.getInstance().getItemById(37).isAvailable() && mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}
	}
	
	public class ChallengePhotoBats extends Challenge {
		public ChallengePhotoBats() {
			super(73, 2131820794, 2131820768, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: scenario 13, camera & sign 33
			return mScene.getScenario() == 13 && mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
			// After the base start and the animation, the limit is redrawn as 1..3.
			this.mLimit = 1+mScene.random.nextInt(3);
		}
	}
	
	public class ChallengePhotoStarBat extends Challenge {
		public ChallengePhotoStarBat() {
			super(74, 2131820795, 2131820769, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: scenario 13, camera & sign 33
			return mScene.getScenario() == 13 && mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}
	}
	
	public class ChallengeSled extends Challenge {
		public ChallengeSled() {
			super(75, 2131820735, 2131820670, "sign_challenge_sled.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: item unlocked
			return ItemContainer.getInstance().getItemById(41).isAvailable();
		}

		@Override
		public void start() {
			super.start();
			// The draw ignores level and flock: rand is 0..7, so mLimit is 2..9 and mReward is 3 +
			// rand/5, either 3 or 4.
			int rand = mScene.random.nextInt(8);
			this.mLimit = 2+rand;
			this.mReward = 3+(rand / 5);
		}
	}
	
	public class ChallengePhotoSled extends Challenge {
		public ChallengePhotoSled() {
			super(76, 2131820796, 2131820770, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: item unlocked, camera & sign 33
			return ItemContainer.getInstance().getItemById(41).isAvailable() && mScene.signManager.getSign(33).isSolved() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}

		@Override
		public void start() {
			super.start();
			mScene.animateCameraButton(3);
		}
	}
	
	public class ChallengeTreeStars extends Challenge {
		public ChallengeTreeStars() {
			// It reuses the happypoints sign image and has no start override.
			super(77, 2131820736, 2131820671, "sign_challenge_happypoints.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: needs at least one christmas tree
			return mScene.getChristmasTreeCount() > 0;
		}
	}
	
	public class ChallengeTornado extends Challenge {
		public ChallengeTornado() {
			super(78, 2131820737, 2131820672, "sign_challenge_tornado.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: item unlocked, level & shop icon
			return ItemContainer.getInstance().getItemById(42).isAvailable() && mScene.levelControl.getLevel() > 3
					&& mScene.flockPermissions.getPermissionShopIcon();
		}
	}
	
	public class ChallengeCoolSheep extends Challenge {
		public ChallengeCoolSheep() {
			super(79, 2131820738, 2131820673, "sign_challenge_overheated.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: item unlocked & at least two warm sheep
			return ItemContainer.getInstance().getItemById(43).isAvailable() && mScene.sheepTracker.getNumberOfWarmSheep() > 1;
		}

		@Override
		public void start() {
			super.start();
			// With 2 warm sheep the bound clamps to 1, giving mLimit 2 and mReward 3. With 5 or
			// more, mLimit is 2..4 and mReward is 3..4.
			int diff = Math.max(1, Math.min(mScene.sheepTracker.getNumberOfWarmSheep()-2, 3));	
			diff = mScene.random.nextInt(diff);
			this.mLimit = 2+diff;
			this.mReward = 3+(diff / 2);
		}
	}

	public class ChallengeLucky7 extends Challenge {
		public ChallengeLucky7() {
			super(80, 2131820739, 2131820674, "sign_challenge_lucky_seven.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: item unlocked
			return ItemContainer.getInstance().getItemById(49).isAvailable();
		}
	}

	public class ChallengeLightningRocket extends Challenge {
		public ChallengeLightningRocket() {
			super(81, 2131820740, 2131820675, "sign_challenge_lightning_rocket.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: item unlocked & player may create clouds of size 16
			return ItemContainer.getInstance().getItemById(48).isAvailable() && mScene.flockPermissions.getMaxCloudSizeByPlayer() == 16;
		}
	}

	public class ChallengeExplodedClouds extends Challenge {
		public ChallengeExplodedClouds() {
			super(82, 2131820741, 2131820676, "sign_challenge_exploited_clouds.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite:item unlocked
			return ItemContainer.getInstance().getItemById(48).isAvailable();
		}

		@Override
		public void start() {
			super.start();
			// The limit and reward are drawn together as 1..3, overriding the base values.
			this.mLimit = this.mReward = 1+mScene.random.nextInt(3);
		}
	}

	public class ChallengeJackpot extends Challenge {
		public ChallengeJackpot() {
			super(83, 2131820742, 2131820677, "sign_challenge_jackpot.png", 7);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: item unlocked
			return ItemContainer.getInstance().getItemById(49).isAvailable();
		}
	}

	public class ChallengeSurprisedSheep extends Challenge {
		public ChallengeSurprisedSheep() {
			super(84, 2131820743, 2131820678, "sign_challenge_surprised_sheep.png", 5);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: item has been purchased & at least 2 sheep
			return ItemContainer.getInstance().getItemById(46).isAvailable() && mScene.sheepTracker.getFlockSize() > 1;
		}

		@Override
		public void start() {
			super.start();
			// The draw 0..3 is capped at flock-1 and then raised to at least 1. A flock of 2
			// always gives 1. A flock of 5 gives 1 for draws 0 and 1, so 1 comes up half the time.
			this.mReward = this.mLimit = Math.max(1, Math.min(mScene.random.nextInt(4), mScene.sheepTracker.getFlockSize()-1));
			// The reward is the limit plus 2, so 3..5.
			this.mReward += 2;
		}
	}

	public class ChallengeSnowlessTrees extends Challenge {
		public ChallengeSnowlessTrees() {
			super(85, 2131820744, 2131820679, "sign_challenge_snowless_trees.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: at least one snow tree present
			return mScene.generalTracker.getSnowTreeCount() > 0;
		}

		@Override
		public void start() {
			super.start();
			// The draw 0..4 is capped at the snow tree count and raised to at least 1. With 2
			// trees, draws 0 and 1 give 1 and draws 2 to 4 give 2. The reward equals the limit.
			this.mReward = this.mLimit = Math.max(Math.min(mScene.random.nextInt(5), mScene.generalTracker.getSnowTreeCount()), 1);
		}
	}

	public class ChallengeBiplaneStars extends Challenge {
		public ChallengeBiplaneStars() {
			super(86, 2131820745, 2131820680, "sign_challenge_biplane_stars.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: scenario 15 only
			return mScene.getScenario() == 15;
		}

		@Override
		public void start() {
			super.start();
			// The limit is fixed at 3 after the base start; the reward stays as the base set it.
			this.mLimit = 3;
		}
	}

	public class ChallengePartyHorns extends Challenge {
		public ChallengePartyHorns() {
			super(87, 2131820746, 2131820681, "sign_challenge_party_horns.png", 1);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: item unlocked
			return ItemContainer.getInstance().getItemById(50).isAvailable();
		}

		@Override
		public void start() {
			super.start();
			// nextInt(3)+1 is already 1..3, so the inner max has no effect. The min caps the
			// result at flock size, so an empty flock yields limit and reward 0.
			this.mReward = this.mLimit = Math.min(mScene.sheepTracker.getFlockSize(), Math.max(1, mScene.random.nextInt(3)+1));
		}
	}

	public class ChallengeHoneyHarvest extends Challenge {
		public ChallengeHoneyHarvest() {
			super(88, 2131820747, 2131820682, "sign_challenge_honey_harvest.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: item unlocked
			return ItemContainer.getInstance().getItemById(50).isAvailable();
		}
	}

	public class ChallengePhotoFireworks extends Challenge {
		public ChallengePhotoFireworks() {
			super(89, 2131820797, 2131820771, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: item unlocked, camera
			return ItemContainer.getInstance().getItemById(48).isAvailable() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}
	}

	public class ChallengePhotoSurprise extends Challenge {
		public ChallengePhotoSurprise() {
			super(90, 2131820798, 2131820772, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: item unlocked, camera
			return ItemContainer.getInstance().getItemById(46).isAvailable() && mScene.flockPermissions.getPermissionScreenshotCamera();
		}
	}

	public class ChallengePhotoFlyingGreetings extends Challenge {
		public ChallengePhotoFlyingGreetings() {
			super(91, 2131820799, 2131820773, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAllowed() {
			//prerequisite: scenario 15, camera
			return mScene.getScenario() == 15 && mScene.flockPermissions.getPermissionScreenshotCamera();
		}
	}
}
