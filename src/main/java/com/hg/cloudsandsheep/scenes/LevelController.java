/*
 * Tracks the current level, its challenge progress and its scenario, builds the LevelInfo passed
 * to PastureScene.prepareNewLevel, and saves and restores this state as a byte block. setScene
 * must run before the other methods, because most of them read mScene; on first use it also calls
 * reset, which builds the scenario log, the item unlock maps and the sorted item list. setLevel
 * ends the old level and picks a scenario and a pasture width. It then runs setScenario to fill a
 * fresh LevelInfo through the configure methods, chooses and unlocks the next item, and asks the
 * scene to prepare the level. advanceLevel ends a level through a delayed action that shows
 * statistics and then starts the transition to level mLevel+1, with the scenario chosen from the
 * three that getNextScenarioOptions caches until setLevel clears them.
 */
package com.hg.cloudsandsheep.scenes;

import android.util.SparseArray;

import com.hg.android.Configuration;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.Settings;
import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.menu.MenuTransitions;
import com.hg.cloudsandsheep.menu.StatisticsScreen;
import com.hg.cloudsandsheep.objects.ItemLevelchangeSign;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.ShopItem;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A controller for the level. This handles
 * - saving and loading of the level data
 * - backgrounds and challenge data on the level
 *
 */
public class LevelController {
	
	/**
	 * The level's basic settings.
	 *
	 */
	public static class LevelInfo {		
		/* Background Settings */		
		public CCTypes.ccColor4B gradientSkyTop = new CCTypes.ccColor4B(140, 180, 255, 255);
		public CCTypes.ccColor4B gradientSkyBottom = new CCTypes.ccColor4B(230, 240, 255, 255);
		public CCTypes.ccColor4B gradientPastureTop = new CCTypes.ccColor4B(172, 234, 1, 255);
		public CCTypes.ccColor4B gradientPastureBottom = new CCTypes.ccColor4B(76, 186, 3, 255);
		
		/**
		 * Set by setScenario, and written to and read back from the save block by writeBlock and
		 * readBlock.
		 */
		public int scenario = SCENARIO_DEFAULT;
		
		/**
		 * The item to unlock on the next level. -1 for no item
		 */
		public int itemId = -1;
		
		/**
		 * Holds one flag per background layer type. Only index 3 starts false, and
		 * configureBackgroundLayers sets it for Halloween.
		 */
		public boolean[] hasBackgroundLayerType = {true, true, true, false};
		
		/* Tree settings */
		public int treeCount = 2;
		
		/* Cloud settings */
		public int cloudInitialCount = 5;
		/**
		 * configureCloudLimits overwrites this and cloudInitialCount for every scenario, scaling 5
		 * and 10 by the scenario factor and the pasture width.
		 */
		public int cloudMassLimit = 10;
		/**
		 * These defaults stay in effect for every scenario that configureCloudLimits has no case
		 * for, that is all but plains, mountains, jungle and volcano.
		 */
		public float cloudChanceTiny = PastureScene.CLOUD_CHANCE_SMALL_SAT;
		public float cloudChanceSmall = PastureScene.CLOUD_CHANCE_BIG_SAT;
		public float cloudChanceShadow = PastureScene.CLOUD_CHANCE_SHADOW;
		public float cloudChanceRain = PastureScene.CLOUD_CHANCE_RAIN;
		public float cloudChanceThunder = PastureScene.CLOUD_CHANCE_THUNDER;
		
		/**
		 * Only setLevel assigns this, so after readBlock it keeps the float default 0.
		 */
		public float worldWidth;
		
		/**
		 * Whether the scenario is cold.
		 */
		public boolean isCold = false;
		
		/**
		 * Whether the level has sunrays.
		 */
		public boolean hasSunrays = true;
	}
	
	/**
	 * The scenarios that can be offered at a level change, in the order that seeds mScenarioLog.
	 * SCENARIO_DEFAULT is not in it, so the option picker never offers it.
	 */
	private static final int[] SCENARIO_LIST;
	/**
	 * These ids are written to the save block, both as the current scenario and in the scenario
	 * log, so changing a value changes how existing saves are read.
	 */
	public static final int SCENARIO_UNDEFINED = -1;
	public static final int SCENARIO_DEFAULT = 0;
	public static final int SCENARIO_NATIVE_AMERICAN = 1;
	public static final int SCENARIO_WOOD = 2;
	public static final int SCENARIO_ROCK = 3;
	public static final int SCENARIO_PLAINS = 4;
	public static final int SCENARIO_MOUNTAINS = 5;
	public static final int SCENARIO_FARM = 6;
	public static final int SCENARIO_CASTLE = 7;
	public static final int SCENARIO_JUNGLE = 8;
	public static final int SCENARIO_FIELD = 9;
	public static final int SCENARIO_VULCANO = 10;
	public static final int SCENARIO_VALENTINE = 11;
	public static final int SCENARIO_SOCCER_EM2012 = 12;
	public static final int SCENARIO_HALLOWEEN = 13;
	public static final int SCENARIO_WINTER = 14;
	public static final int SCENARIO_GOOGLE_PLAY = 15;
	
	public static final int SCENARIO_OPTIONS = 3;
	
	/**
	 * Used by calculateCurrentScore. For example, 12 sheep on level index 3 give 12*5 + 4*10 =
	 * 100.
	 */
	public static final int SCORE_LEVEL_VALUE = 10;
	public static final int SCORE_SHEEP_VALUE = 5;
	
	public static boolean HAS_GOOGLE_PLAY_SCENARIO; 
	
	public static final int CHEAT_SCENARIO = SCENARIO_GOOGLE_PLAY;
	
	static {
		// The scenario is on unless the configuration defines the deactivation feature. The value
		// only matters for the presence check, not for its contents.
		if (Configuration.getFeature("deactivate.google.play.scenario") != null) {
			HAS_GOOGLE_PLAY_SCENARIO = false;
		} else {
			HAS_GOOGLE_PLAY_SCENARIO = true;
		}
		
		// The scenario log is built from this order, and readBlock uses list positions to append
		// scenarios missing from shorter saved logs. Appending new scenarios at the end keeps old
		// saves aligned.
		ArrayList<Integer> list = new ArrayList<Integer>();				
		list.add(SCENARIO_FIELD);
		list.add(SCENARIO_NATIVE_AMERICAN);
		list.add(SCENARIO_PLAINS);
		list.add(SCENARIO_ROCK);
		list.add(SCENARIO_MOUNTAINS);
		list.add(SCENARIO_HALLOWEEN);
		list.add(SCENARIO_FARM);
		list.add(SCENARIO_CASTLE);
		list.add(SCENARIO_JUNGLE);
		list.add(SCENARIO_WOOD);
		list.add(SCENARIO_VULCANO);
		list.add(SCENARIO_VALENTINE);
		list.add(SCENARIO_SOCCER_EM2012);
		list.add(SCENARIO_WINTER);
		if (HAS_GOOGLE_PLAY_SCENARIO) {
			list.add(SCENARIO_GOOGLE_PLAY);
		}
				
		
		// Copies the boxed list into a primitive array. The direction of the loop has no effect on
		// the result.
		SCENARIO_LIST = new int[list.size()];
		for (int i = SCENARIO_LIST.length-1; i > -1; i--) {
			SCENARIO_LIST[i] = list.get(i);
		}		
	}
	
	/**
	 * The current level.
	 */
	private int mLevel = 0;
	
	/**
	 * A value of -1 means not yet computed. getChallengeGoal and onChallengeSuccess compute it
	 * lazily, and setLevel and reset put it back to -1.
	 */
	private int mChallengeGoal = -1;
	private int mChallengeCount = 0;
	private int mTotalChallengeCount = 0;
	
	/**
	 * Caches the three scenario choices for the next level change. A -1 in slot 0 marks the cache
	 * as empty, so getNextScenarioOptions recomputes it.
	 */
	private int[] mScenarioOptions = new int[3];
	
	LevelInfo mInfo;
	private PastureScene mScene;
	private ItemLevelchangeSign mSign;
	
	/**
	 * Built only by reset. These keys are item ids, keyed by scenario, by challenge count and by
	 * level counter. readBlock does not rebuild them, so they come from an earlier reset.
	 */
	private SparseArray<Set<Integer>> mUnlockItemsByScenario;
	private HashMap<Integer, Integer> mUnlockItemsByChallenge;
	private HashMap<Integer, Integer> mUnlockItemsByLevel;
	/**
	 * Items not yet handed out, sorted by unlock level and then by id, and items already used.
	 * Items move from the first list to the end of the second in unlockCurrentItem.
	 */
	private ArrayList<Integer> mItemStartList;
	private ArrayList<Integer> mItemUsedList;
	/**
	 * Scenario ids ordered from most to least recent use. setLevel moves the chosen scenario to
	 * index 0, and the option picker favours entries near the end.
	 */
	private ArrayList<Integer> mScenarioLog;
	
	/**
	 * Which of popups 1 and 2 decidePopup tries first. It is null until the first decision and is
	 * not saved.
	 */
	private Integer mNextPopupShown = null;
	
	/**
	 * Base widths for levels 0 to 9, multiplied by 5 in setLevel. Level 0 gets 500 and level 9
	 * gets 1625 before the viewport minimum applies.
	 */
	private final int[] SIZE_LIST = new int[] {
			100, 125, 150, 175, 200, 225, 250, 275, 300, 325
	};
	
	/**
	 * A score cached by advanceLevel. Values of 0 or less make calculateCurrentScore compute a
	 * fresh one.
	 */
	private int mScore = -1;
	
	/**
	 * A helper class to advance to the next level.
	 *
	 */
	private class AdvanceLevelTransitionAction extends CCActionInstant {
		/**
		 * The scenario for the next level. advanceLevel sets it before the action runs.
		 */
		private int scenario;
		
		/**
		 * Runs once the delay in advanceLevel has finished. It tells the sheep tracker the level
		 * ended, pushes a statistics screen whose close callback replaces the scene with the
		 * transition to the next level, and then decides the popup.
		 */
		@Override
		public void startWithTarget(NSObject aTarget) {
			mScene.sheepTracker.onEndLevel();
			StatisticsScreen statScreen = new StatisticsScreen(mScene, true);
			statScreen.init();
			statScreen.setOnCloseCallback(new StatisticsScreen.IOnCloseCallback() {
				@Override
				public boolean callback() {
					// mLevel is read when the screen closes, not when the action starts, so the
					// target level is whatever mLevel holds at that moment plus 1.
					MenuTransitions.TransitionBetweenLevels transition = MenuTransitions.TransitionBetweenLevels.createWithPasture(mScene, 0.5f, mLevel+1, scenario);
					CCDirector.sharedDirector().replaceScene(transition);										
					return false;
				}
			});
			
			CCDirector.sharedDirector().pushScene(statScreen);
			
			decidePopup();
		}
	}
	
	/**
	 * Called to initialize the challenge goal after certain levels.
	 */	
	private void calculateChallengeGoal() {
		// The goal grows with the level and is capped at 20. For example, level 3 gives 7 and
		// level 18 gives 20.
		mChallengeGoal = mLevel + 4;
		if (mChallengeGoal > 20) {
			mChallengeGoal = 20;
		}
	}
	
	/**
	 * Configures the ambient noises for a scenario
	 */
	private void configureAmbient() {
		// Every defined scenario has a case here. Any other value leaves the previous ambient
		// index in place.
		switch(mInfo.scenario) {
		case SCENARIO_HALLOWEEN:
			Sounds.getInstance().setAmbientIndex(5);
			break;
			
		case SCENARIO_NATIVE_AMERICAN:
		case SCENARIO_PLAINS:
			Sounds.getInstance().setAmbientIndex(2);
			break;
		case SCENARIO_FARM:
		case SCENARIO_FIELD:
		case SCENARIO_VALENTINE:
		case SCENARIO_CASTLE:
		case SCENARIO_DEFAULT:
			Sounds.getInstance().setAmbientIndex(0);
			break;
		case SCENARIO_ROCK:
		case SCENARIO_MOUNTAINS:
		case SCENARIO_WOOD:
			Sounds.getInstance().setAmbientIndex(1);
			break;
			
		case SCENARIO_JUNGLE:
		case SCENARIO_VULCANO:
			Sounds.getInstance().setAmbientIndex(3);
			break;
			
		case SCENARIO_SOCCER_EM2012:
			Sounds.getInstance().setAmbientIndex(4);			
			break;
			
		case SCENARIO_WINTER:
			Sounds.getInstance().setAmbientIndex(6);
			break;
			
		case SCENARIO_GOOGLE_PLAY:
			Sounds.getInstance().setAmbientIndex(7);
			break;
			
		}
	}
	
	/**
	 * Configures the background layer types
	 */
	private void configureBackgroundLayers() {
		// Halloween additional background layer
		if (mInfo.scenario == SCENARIO_HALLOWEEN) {
			// Only ever sets the flag, so other scenarios rely on a fresh LevelInfo in which index
			// 3 is still false.
			mInfo.hasBackgroundLayerType[3] = true;
		}
	}
	
	/**
	 * Sets the maximum numbers for special clouds in a scenario. 
	 */
	private void configureCloudLimits() {
		float factor = 1.0f;
		// Pasture width in units of 400, never below 1. For example, a width of 1000 gives 2.5 and
		// a width of 300 gives 1.
		float widthFactor = mScene.getPastureWidth() / 400.0f;
		widthFactor = Math.max(1.0f, widthFactor);

		// Configure cloud types
		switch(mInfo.scenario) {
		// Scenarios without a case keep the LevelInfo chance defaults and a factor of 1.
		case SCENARIO_PLAINS:
			mInfo.cloudChanceTiny = 50;
			mInfo.cloudChanceSmall = 27;
			mInfo.cloudChanceShadow = 15;
			mInfo.cloudChanceRain = 6;
			mInfo.cloudChanceThunder = 2;
			factor = 0.9f;
			break;
		case SCENARIO_MOUNTAINS:			
			mInfo.cloudChanceTiny = 40;
			mInfo.cloudChanceSmall = 17;
			mInfo.cloudChanceShadow = 15;
			mInfo.cloudChanceRain = 14;
			mInfo.cloudChanceThunder = 14;
			break;
		case SCENARIO_JUNGLE:
			mInfo.cloudChanceTiny = 40;
			mInfo.cloudChanceSmall = 17;
			mInfo.cloudChanceShadow = 15;
			mInfo.cloudChanceRain = 20;
			mInfo.cloudChanceThunder = 8;
			factor = 1.1f;
			break;
		case SCENARIO_VULCANO:
			mInfo.cloudChanceTiny = 40;
			mInfo.cloudChanceSmall = 17;
			mInfo.cloudChanceShadow = 11;
			mInfo.cloudChanceRain = 20;
			mInfo.cloudChanceThunder = 12;
			factor = 1.2f;
			break;
		}
		
		// Configure cloud limits
		factor *= widthFactor;
		// Example: plains on a 1000-wide pasture gives a factor of 0.9*2.5 = 2.25, so the initial
		// count is round(11.25) = 11 and the mass limit is round(22.5) = 23, because Math.round
		// rounds halves up.
		mInfo.cloudInitialCount = Math.round(5 * factor);
		mInfo.cloudMassLimit = Math.round(10 * factor);
	}
	
	/**
	 * Configures the gradients and colors for the active scenario.
	 */
	private void configureGradients() {
		// Scenarios without a case, such as default, farm, field, castle and soccer, keep the
		// LevelInfo default colours. This relies on mInfo being fresh.
		switch(mInfo.scenario) {
		case SCENARIO_MOUNTAINS:
		case SCENARIO_ROCK:
		case SCENARIO_WOOD:
			mInfo.gradientSkyTop = new CCTypes.ccColor4B(160, 210, 250, 255);
			mInfo.gradientSkyBottom = new CCTypes.ccColor4B(230, 245, 255, 255);
			mInfo.gradientPastureTop = new CCTypes.ccColor4B(15, 225, 65, 255);
			mInfo.gradientPastureBottom = new CCTypes.ccColor4B(10, 180, 100, 255);
			break;
			
		case SCENARIO_HALLOWEEN:
			mInfo.gradientSkyTop = new CCTypes.ccColor4B(86, 0, 255, 255);
			mInfo.gradientSkyBottom = new CCTypes.ccColor4B(237, 124, 30, 255);
			mInfo.gradientPastureTop = new CCTypes.ccColor4B(134, 147, 252, 255);
			mInfo.gradientPastureBottom = new CCTypes.ccColor4B(43, 8, 64, 255);
			break;
			
		case SCENARIO_JUNGLE:
			mInfo.gradientSkyTop = new CCTypes.ccColor4B(100, 150, 225, 255);
			mInfo.gradientSkyBottom = new CCTypes.ccColor4B(200, 210, 225, 255);
			mInfo.gradientPastureTop = new CCTypes.ccColor4B(172, 234, 1, 255);
			mInfo.gradientPastureBottom = new CCTypes.ccColor4B(76, 186, 3, 255);
			break;
			
		case SCENARIO_VULCANO:
			mInfo.gradientSkyTop = new CCTypes.ccColor4B(100, 150, 225, 255);
			mInfo.gradientSkyBottom = new CCTypes.ccColor4B(200, 210, 225, 255);
			mInfo.gradientPastureTop = new CCTypes.ccColor4B(200, 220, 65, 255);
			mInfo.gradientPastureBottom = new CCTypes.ccColor4B(120, 175, 50, 255);
			break;
			
			
		case SCENARIO_NATIVE_AMERICAN:
		case SCENARIO_PLAINS:
			mInfo.gradientSkyTop = new CCTypes.ccColor4B(200, 125, 225, 255);
			mInfo.gradientSkyBottom = new CCTypes.ccColor4B(255, 200, 105, 255);
			mInfo.gradientPastureTop = new CCTypes.ccColor4B(230, 240, 0, 255);
			mInfo.gradientPastureBottom = new CCTypes.ccColor4B(195, 145, 0, 255);
			break;
			
			
		case SCENARIO_VALENTINE:
			mInfo.gradientSkyTop = new CCTypes.ccColor4B(255, 150, 190, 255);
			mInfo.gradientSkyBottom = new CCTypes.ccColor4B(255, 255, 255, 255);
			mInfo.gradientPastureTop = new CCTypes.ccColor4B(255, 150, 110, 255);
			mInfo.gradientPastureBottom = new CCTypes.ccColor4B(220, 15, 70, 255);
			break;
			
			
		case SCENARIO_WINTER:
			mInfo.gradientSkyTop = new CCTypes.ccColor4B(65, 195, 255, 255);
			mInfo.gradientSkyBottom = new CCTypes.ccColor4B(250, 220, 255, 255);
			mInfo.gradientPastureTop = new CCTypes.ccColor4B(255, 255, 255, 255);
			mInfo.gradientPastureBottom = new CCTypes.ccColor4B(150, 220, 255, 255);
			break;
			
		case SCENARIO_GOOGLE_PLAY:
			mInfo.gradientSkyTop = new CCTypes.ccColor4B(110, 130, 255, 255);
			mInfo.gradientSkyBottom = new CCTypes.ccColor4B(220, 245, 255, 255);
			mInfo.gradientPastureTop = new CCTypes.ccColor4B(235, 255, 110, 255);
			mInfo.gradientPastureBottom = new CCTypes.ccColor4B(145, 255, 60, 255);
			break;
		}
	}
	
	/**
	 * Configures the mushroom limits for a level.
	 */
	private void configureMushrooms() {
		float mushroomFactorLevel;
		
		// Set mushroom factors depending on Level
		if (mLevel < 2) {
			mushroomFactorLevel = 0;
		} else if (mLevel >= 10) {
			mushroomFactorLevel = 2;
		} else {
			// Levels 0 and 1 get no mushrooms, and the factor rises linearly from 1 at level 2.
			// For example, level 5 gives 1 + 3/10 = 1.3.
			mushroomFactorLevel = 1 + ((float)(mLevel-2) / 10);			
		}
		
		// Set Mushroom factors depending on scenario
		float mushroomFactorLevelScenario = 1.0f;
		// Scenarios not listed keep a factor of 1, and the default scenario gets 0, so it has no
		// mushrooms. Example: wood at level 5 on a 1000-wide pasture gives round(1.2*1.3*1000/500)
		// = round(3.12) = 3.
		switch (mInfo.scenario) {
		case SCENARIO_DEFAULT:
			mushroomFactorLevelScenario = 0.0f;
			break;
		case SCENARIO_WOOD:
			mushroomFactorLevelScenario = 1.2f;
			break;
		case SCENARIO_PLAINS:
			mushroomFactorLevelScenario = 0.8f;
			break;
		case SCENARIO_VALENTINE:
			mushroomFactorLevelScenario = 0.7f;
			break;
		case SCENARIO_HALLOWEEN:
			mushroomFactorLevelScenario = 0.7f;
			break;
		case SCENARIO_VULCANO:
			mushroomFactorLevelScenario = 1.4f;
			break;
		}
		
		// Scale the factors by the pasture width in units of 500 pixels
		mScene.mushroomSpawner.limit = Math.round(
				mushroomFactorLevelScenario * mushroomFactorLevel * mScene.getPastureWidth() / 500.0f);
	}
	
	/**
	 * Configures the scenario level tutorials.
	 */
	private void configureScenarioTutorials() {
		// Register levelUp item tutorial for halloween
		if (mInfo.scenario == SCENARIO_HALLOWEEN) {			
			// Sign 38 is unlocked each time a Halloween scenario is configured, unless its state
			// is already 6.
			if (mScene.signManager.getSign(38).getState() != 6) {
				mScene.signManager.unlockSign(38);
			}
		}
	}
	
	/**
	 * Configures the temperature based on the scenario
	 */
	private void configureTemperature() {
		// Every branch sets both flags, so values left over from an earlier scenario are always
		// replaced.
		switch(mInfo.scenario) {
		case SCENARIO_HALLOWEEN:
			mInfo.isCold = true;
			mInfo.hasSunrays = false;
			break;
		case SCENARIO_WINTER:
			mInfo.isCold = true;
			mInfo.hasSunrays = true;
			break;
		default:
			mInfo.isCold = false;
			mInfo.hasSunrays = true;
			break;
		}
	}
	
	/**
	 * Configures the trees based on the scenario
	 */
	private void configureTrees() {
		// Scenarios without a case keep the LevelInfo default of 2 trees.
		switch(mInfo.scenario) {
		case SCENARIO_WOOD:
			mInfo.treeCount = 4;
			break;
			
		case SCENARIO_ROCK:
			mInfo.treeCount = 3;
			break;
			
		case SCENARIO_WINTER:
			mInfo.treeCount = 3;
			break;
		
		case SCENARIO_SOCCER_EM2012:
			mInfo.treeCount = 0;
			break;
		
		case SCENARIO_HALLOWEEN:
			mInfo.treeCount = 3;
			break;
			
		case SCENARIO_GOOGLE_PLAY:
			mInfo.treeCount = 5;
			break;
			
		}
	}
	
	/**
	 * Decides which popup to show after finishing a level.
	 */
	private void decidePopup() {
		// Called from AdvanceLevelTransitionAction after the statistics screen is pushed.
		MainGroup main = mScene.getMain();
		
		// Popup 0 has the highest priority
		boolean result = main.onSuggestNotification(0, true);
		
		// The first decision after loading or starting tries popup 1 before popup 2.
		if (mNextPopupShown == null) {
			mNextPopupShown = 1;
		}
		
		// Otherwise alternate between popups 1 and 2
		if (!result) {
			// The preferred popup flips between 1 and 2 only when the preferred one was shown. If
			// it was not, the other is tried once without changing the preference.
			result = main.onSuggestNotification(mNextPopupShown, true);
			
			if (result) {
				int next;
				if (mNextPopupShown == 1) {
					next = 2;
				} else {
					next = 1;
				}
				mNextPopupShown = next;				
			} else {				
				if (mNextPopupShown == 1) {
					result = main.onSuggestNotification(2, true);
				} else {
					result = main.onSuggestNotification(1, true);
				}
			}
		}
		
		// if neither of the higher-priority popups could be shown,
		// fall back to popup 3.
		if (!result) {
			// Popup 3 is the only suggestion made with false as the second argument.
			main.onSuggestNotification(3, false);
		}
	}
	
	/**
	 * Returns the next item to unlock.
	 * @return the id of the next item
	 */
	private int getNextItem() {
		// Items from the sorted start list are handed out in order until that list is empty. Only
		// then are used items reused.
		if (mItemStartList.size() > 0) {
			return mItemStartList.get(0);
		} else {
			// Get random top level item, prefer one of the first items.
			int size = mItemUsedList.size();
			// Sum of i*i for i from 0 to size-1. For example, size 4 gives 3*4*7/6 = 14 = 0+1+4+9.
			// With fewer than two used items the bound is 0.
			int topLim = (size-1)*size*(2*(size-1)+1)/6;
		
			int rand = mScene.random.nextInt(topLim);
		
			// Index i is picked with weight i*i, so index 0 is never chosen and later entries are
			// favoured. With size 4, index 1 takes rand 0, index 2 takes 1 to 4, and index 3 takes
			// 5 to 13. Since unlockCurrentItem moves reused items to the end, recent items are the
			// likeliest.
			for (int i = 0; i < mItemUsedList.size(); i++) {
				rand -= i*i;
				if (rand < 0) {
					return mItemUsedList.get(i);
				}
			}
		
			// Not reached when the bound matches the sum of weights. It returns the last item.
			return mItemUsedList.get(mItemUsedList.size()-1);
		}		
	}	
	
	/**
	 * Advances to the next level.
	 * @param scenario the scenario passed on to the level transition.
	 */
	public void advanceLevel(int scenario) {
		// Clearing the cache first makes calculateCurrentScore compute a fresh score instead of
		// returning the one from the previous level.
		mScore = -1;
		mScore = calculateCurrentScore();						
		// Submits the same score that later calls to calculateCurrentScore return until the next
		// advanceLevel.
		mScene.getMain().googlePlusHelper.submitScore(mScore);
		
		// show statistics
		AdvanceLevelTransitionAction transAction = new AdvanceLevelTransitionAction();				
		transAction.scenario = scenario;
		
		// Waits 0.5 seconds in scene time before the transition action runs.
		CCActionInterval.CCSequence sequence = CCActionInterval.CCSequence.actions(
				CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.5f),			
				transAction);
		
		mScene.runAction(sequence);
	}
	
	/**
	 * Calculates the stats for the current game
	 */
	public int calculateCurrentScore() {
		// Returns the score cached by advanceLevel when it is positive.
		if (mScore > 0) {
			return mScore;
		} else {						
			// Counts the sheep in the scene at the time of the call.
			int sheepScore = mScene.getSheepList().size() * SCORE_SHEEP_VALUE;
			int levelScore = (mLevel+1) * SCORE_LEVEL_VALUE;
			
			return sheepScore + levelScore;
		}
	}
	
	public int getChallengeCount() {
		return mChallengeCount;
	}
	
	public int getChallengeGoal() {
		// Computes the goal on first use after reset or setLevel.
		if (mChallengeGoal < 0) {
			calculateChallengeGoal();
		}
		
		return mChallengeGoal;
	}
	
	/**
	 * Gets the information for the current level.
	 * @return the current level info
	 */
	public LevelInfo getInfo() {
		return mInfo;
	}
	
	public int getLevel() {
		return mLevel;
	}
	
	
	/**
	 * Determines the scenarios for the level transition sequence.
	 * @return an array of 3 scenarios
	 */
	public int[] getNextScenarioOptions() {
		// Recomputed only when the cache is empty. setLevel consumes option 0 while the cache is
		// still filled, so the scenario it starts matches the one offered.
		if (mScenarioOptions[0] == -1) {
			ArrayList<Integer> tempList = new ArrayList<Integer>();
			// Works on a copy, so removing picked entries leaves the scenario log itself
			// unchanged.
			tempList.addAll(mScenarioLog);
			
			for (int i = 0; i < mScenarioOptions.length; i++) {
				int size = tempList.size();
				// Sum of j*j for j from 1 to size-1. For example, the 15-entry log gives
				// 14*15*29/6 = 1015.
				int topLim = (size-1)*size*(2*(size-1)+1)/6;
				
				// rand lies in 1 to topLim-2, which stays below the full weight sum, so the loop
				// below always picks an entry.
				int rand = mScene.random.nextInt(topLim-2) + 1;
				
				// Starts at j = 1, so index 0, the scenario last used, is never offered. Index j
				// has weight j*j, which favours scenarios used longest ago.
				for (int j = 1; j < tempList.size(); j++) {
					rand -= j*j;
					if (rand < 0) {
						mScenarioOptions[i] = tempList.get(j);
						// Removing the pick keeps the three options distinct, and the bound is
						// recomputed from the smaller list on the next pass.
						tempList.remove(j);
						break;
					}
				}
			}
			
			// Get current date
	        GregorianCalendar calendar = new GregorianCalendar();
	        calendar.setTimeInMillis(System.currentTimeMillis());
	        
	        final int year = calendar.get(Calendar.YEAR);
	        final int month = calendar.get(Calendar.MONTH);
	        final int day = calendar.get(Calendar.DAY_OF_MONTH);
	        
			// Check for event scenarios that are not the current one
			int cheatScenario = SCENARIO_UNDEFINED;
			// Only the first matching event applies, in this order: Valentine, soccer, winter,
			// Halloween, then the March scenario when it is enabled. An event is skipped when it
			// is already the current scenario.
			if (mInfo.scenario != SCENARIO_VALENTINE &&
					isValentine(day, month, year)) {
				cheatScenario = SCENARIO_VALENTINE;
			} else if (mInfo.scenario != SCENARIO_SOCCER_EM2012 &&
					(isEM2012(day, month, year) || isEM2016(day, month, year))) {
				cheatScenario = SCENARIO_SOCCER_EM2012;				
			} else if (mInfo.scenario != SCENARIO_WINTER && isWinterOfRelease(month, year)) {
				cheatScenario = SCENARIO_WINTER;
			} else if (mInfo.scenario != SCENARIO_HALLOWEEN &&
					isHalloween(day, month)) {
				cheatScenario = SCENARIO_HALLOWEEN;
			} else if (mInfo.scenario != SCENARIO_GOOGLE_PLAY && 
					month == Calendar.MARCH && HAS_GOOGLE_PLAY_SCENARIO) {
				cheatScenario = SCENARIO_GOOGLE_PLAY;
			}
				
				
			// The event scenario replaces the third option unless one of the random picks already
			// produced it.
			if (cheatScenario != SCENARIO_UNDEFINED) {
				boolean alreadyUsed = false;
				for (int i = 0; i < mScenarioOptions.length; i++) {
					if (mScenarioOptions[i] == cheatScenario) {
						alreadyUsed = true;
						break;
					}
				}
				
				if (!alreadyUsed) {
					mScenarioOptions[mScenarioOptions.length-1] = cheatScenario;
				}
			}
		}
		return mScenarioOptions;
	}
	
	public int getTotalChallengeCount() {
		return mTotalChallengeCount;
	}
	
	public boolean hasLevelSign() {
		return mSign != null;
	}		
	
	/**
	 * Returns true if the current date lies within the EM2012 game
	 * 
	 * @param day the day of month
	 * @param month the month
	 * @param year the year
	 * @return whether the date lies within the EM2012 period
	 */
	public boolean isEM2012(int day, int month, int year) {
		// Calendar.MONTH values are zero-based, so the comparisons use the Calendar constants
		// rather than month numbers.
		return ((year == 2012) &&
			   ((month == Calendar.MAY && day >= 20) ||
			     month == Calendar.JUNE ||
		         (month == Calendar.JULY && day <= 8)));
	}
	
	public boolean isEM2016(int day, int month, int year) {
		return ((year == 2016) &&
			   ((month == Calendar.MAY && day >= 20) ||
			     month == Calendar.JUNE ||
		         (month == Calendar.JULY && day <= 10)));
	}
	
	public boolean isHalloween(int day, int month) {
		// True for all of October and for the first 8 days of November, in any year.
		return (month == Calendar.OCTOBER || 
				(month == Calendar.NOVEMBER && day <= 8));
	}
	
	/**
	 * The year is ignored, so this window recurs every year, from January 19 to February 16.
	 */
	public boolean isValentine(int day, int month, int year) {
		return ((month == Calendar.JANUARY && day >= 19) ||
		         (month == Calendar.FEBRUARY && day <= 16));
	}
	
	/**
	 * True for the whole of 2012 and for January 2013.
	 */
	public boolean isWinterOfRelease(int month, int year) {
		return (year == 2013 && month == Calendar.JANUARY) || 
				(year == 2012);
	}
	
	/**
	 * Loads the scenario dependent textures for the level.
	 */
	public void loadTextures(int scenario) {
		// Unload level-related scenario bundles, be they active or not
		TextureWatch textureWatch = TextureWatch.getInstance();
		// Unloads are requested for each scenario bundle except 10 before the one for this
		// scenario is loaded. unloadAsRequested runs only after that load call.
		textureWatch.unload(11);
		textureWatch.unload(12);
		textureWatch.unload(14);
		textureWatch.unload(15);
		textureWatch.unload(18);
		textureWatch.unload(19);
		textureWatch.unload(20);
		
		// load relevant textures
		switch(scenario) {			
		case SCENARIO_NATIVE_AMERICAN:
		case SCENARIO_PLAINS:
			TextureWatch.getInstance().load(11);
			break;
			
		case SCENARIO_FARM:
		case SCENARIO_MOUNTAINS:
		case SCENARIO_CASTLE:
		case SCENARIO_WOOD:
		case SCENARIO_ROCK:
		case SCENARIO_DEFAULT:
		case SCENARIO_FIELD:
			// Scenarios without a case load no scenario bundle here.
			TextureWatch.getInstance().load(10);
			break;
			
		case SCENARIO_VULCANO:
		case SCENARIO_JUNGLE:
			TextureWatch.getInstance().load(12);
			break;
			
		case SCENARIO_VALENTINE:
			TextureWatch.getInstance().load(14);
			break;
			
		case SCENARIO_HALLOWEEN:
			TextureWatch.getInstance().load(18);
			break;
			
		case SCENARIO_SOCCER_EM2012:
			TextureWatch.getInstance().load(15);
			break;
			
		case SCENARIO_WINTER:
			TextureWatch.getInstance().load(19);
			break;
			
		case SCENARIO_GOOGLE_PLAY:
			TextureWatch.getInstance().load(20);
			break;
		}
		
		// Applies the unload requests last, after the load call for this scenario.
		textureWatch.unloadAsRequested();
	}
	
	/**
	 * The user did a challenge successfully
	 */
	public void onChallengeSuccess() {
		// The goal may still be unset if no one has read it since setLevel or reset.
		if (mChallengeGoal < 0) {
			calculateChallengeGoal();
		}
		
		mChallengeCount++;
		mTotalChallengeCount++;		
		
		// Checks every challenge-unlocked item against the total across all levels, so items
		// already allowed are allowed again on later successes.
		for (Map.Entry<Integer, Integer> entry : mUnlockItemsByChallenge.entrySet()) {
			if (entry.getValue() <= mTotalChallengeCount) {				
				mScene.flockPermissions.allowItem(entry.getKey());
			}
		}
		
		// Set level sign                
		if (mChallengeCount >= mChallengeGoal) {
			// Once the count reaches the goal, further successes keep unlocking sign 30 and keep
			// the progress at 1.
			mScene.signManager.unlockSign(30);
			if (mSign != null) {
				mSign.setProgress(1.0f);	
			}			
		} else {
			if (mSign != null) {
				// Progress is the fraction of the goal reached. For example, 3 of 7 gives about
				// 0.43.
				mSign.setProgress((float)mChallengeCount / (float)mChallengeGoal);	
			}			
		}
	}
	
	/**
	 * Reads fields in the order writeBlock writes them. mScene must already be set, because
	 * setScenario uses it, and the unlock maps must already exist from reset.
	 */
	public void readBlock(byte[] input) throws IOException {
		ByteArrayInputStream in1 = new ByteArrayInputStream(input);
		DataInputStream in = new DataInputStream(in1);
		
		mLevel = in.readInt();
		mChallengeCount = in.readInt();
		mTotalChallengeCount = in.readInt();
		
		// The goal is not saved and is rebuilt from the level read just above.
		calculateChallengeGoal();
		
		// Configures the level progress
		mInfo = new LevelInfo();
		// A block written without a LevelInfo yields scenario 0 and item -1.
		mInfo.scenario = in.readInt();
		mInfo.itemId = in.readInt();
		// Reconfigures the level from the saved scenario, which also loads its textures and sets
		// the ambient sound.
		setScenario(mInfo.scenario);
		
		// read scenario log
		mScenarioLog = new ArrayList<Integer>();
		// Log entries are stored as shorts, so they are read back as shorts.
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			int scenario = in.readShort();
			mScenarioLog.add(scenario);
		}
		// Append the remaining entries of the scenario list
		if (size < SCENARIO_LIST.length) {
			// A saved log shorter than SCENARIO_LIST gets the list entries from index size onward.
			// For example, a 14-entry log gains only SCENARIO_LIST[14], if that index exists.
			for (int i = size; i < SCENARIO_LIST.length; i++) {
				mScenarioLog.add(SCENARIO_LIST[i]);
			}
		}
		
		// read not yet used level items
		mItemStartList = new ArrayList<Integer>();
		// Each list is stored as an int count followed by that many int item ids.
		size = in.readInt();
		for (int i = 0; i < size; i++) {
			int itemId = in.readInt();
			mItemStartList.add(itemId);
		}
		
		// read already used level items
		mItemUsedList = new ArrayList<Integer>();
		size = in.readInt();
		for (int i = 0; i < size; i++) {
			int itemId = in.readInt();
			mItemUsedList.add(itemId);
		}
	}
	
	/**
	 * Returns the game to level 0 with the default scenario, and rebuilds the scenario log, the
	 * cleared option cache, the unlock maps and the item lists.
	 */
	public void reset() {
		Settings.getInstance().pastureWidthFactor = 1.0f;
		mLevel = 0;
		mChallengeCount = 0;
		mTotalChallengeCount = 0;
		mChallengeGoal = -1;
		mSign = null;
		
		// Configure info
		mInfo = new LevelInfo();
		mInfo.scenario = SCENARIO_DEFAULT;
		mInfo.itemId = -1;			
		
		// Prepare scenario list
		mScenarioLog = new ArrayList<Integer>();
		for (int i : SCENARIO_LIST) {
			mScenarioLog.add(i);
		}
		
		for (int i = 0; i < mScenarioOptions.length; i++) {
			mScenarioOptions[i] = -1;
		}	
		
		// Each item goes into at most one map, chosen by its unlock type. Other unlock types are
		// not tracked here.
		mUnlockItemsByChallenge = new HashMap<Integer, Integer>();
		mUnlockItemsByLevel = new HashMap<Integer, Integer>();
		mUnlockItemsByScenario = new SparseArray<Set<Integer>>();
		
		// Prepare item unlock list
		ItemContainer itemContainer = ItemContainer.getInstance();
		final HashMap<Integer, Integer> levelItems = mUnlockItemsByLevel;
		for (Integer i : itemContainer.getAllItemIds()) {
			ShopItem item = itemContainer.getItemById(i);
			switch (item.getUnlockType()) {
				
				// Type 1 items go into the level map, which feeds mItemStartList.
				case 1: 
					mUnlockItemsByLevel.put(i, item.getUnlockCounter());
					break;
					
				// Type 2 items are unlocked by onChallengeSuccess once the total challenge count
				// reaches their counter.
				case 2: 
					mUnlockItemsByChallenge.put(i, item.getUnlockCounter());
					break;
					
				// For types 5 and 6 the unlock counter holds a scenario id, and setLevel allows
				// every item in that scenario's set.
				case 5: 
				case 6: {
					// Read out scenario connection and unlock items from local list
					int scenario = item.getUnlockCounter();
					Set<Integer> s = null;
					// Reuses an existing set for the scenario so that several items can share it.
					s = mUnlockItemsByScenario.get(scenario);
					
					if (s == null) {
						s = new HashSet<Integer>();
					} else {
						// Removes the key before appending it again. The same set object is put
						// back with the new item added.
						mUnlockItemsByScenario.remove(scenario);
					}
					
					s.add(i);
					// Registers the set under its scenario, so a later item with the same scenario
					// finds it in the get above.
					mUnlockItemsByScenario.append(scenario, s);
					break;
				}	
			}
		}
		
		// create item list
		ArrayList<Integer> tempList = new ArrayList<Integer>();			
		// Only level-unlocked items become start items.
		tempList.addAll(levelItems.keySet());
		// Sorts by unlock counter ascending and breaks ties by id. For example, items 7 and 3 with
		// counter 2 and item 5 with counter 1 order as 5, 3, 7.
		Collections.sort(tempList, new Comparator<Integer>() {
			public int compareUnlockOrder(Integer i1, Integer i2) {			
				Integer o1 = levelItems.get(i1);
				Integer o2 = levelItems.get(i2);
												
				if (o1 < o2) {
					return -1;
				} else if (o1 > o2) {
					return 1;
				}
				
				// if same unlock level, compare by id
				return i1 - i2;
			}

			@Override
			public int compare(Integer object1, Integer object2) {				
				return compareUnlockOrder(object1, object2);
			}
			
		});
		
		// copy to array list for direct access
		mItemStartList = new ArrayList<Integer>();
		for (Integer i : tempList) {
			mItemStartList.add(i);
		}
		// The used list starts empty, so getNextItem draws from the start list until it runs out.
		mItemUsedList = new ArrayList<Integer>();
	}
	
	/**
	 * Set the level of a new level.
	 * @param level the level, based on which to decide the pasture width.
	 * @param scenario The scenario. Pass SCENARIO_UNDEFINED for random choice.
	 */
	public void setLevel(int level, int scenario) {
		// Clears the per-level challenge state. mTotalChallengeCount is kept across levels.
		mSign = null;
		mChallengeGoal = -1;
		mChallengeCount = 0;
		
		// dispose old level
		mScene.onLevelFinished(mLevel);
		
		// The old level number is passed to onLevelFinished before it is overwritten here.
		mLevel = level;
		
		if (scenario == SCENARIO_UNDEFINED) {
			// Uses the cached options when they are filled, so the transition's first offer
			// becomes the scenario.
			scenario = getNextScenarioOptions()[0];
		}
		
		// place scenario at the top of the list (last to be used for the level transition picks)
		if (mScenarioLog != null) {
			// The cast makes remove work by value rather than by index, so the scenario moves to
			// the front of the log instead of being duplicated there.
			mScenarioLog.remove((Integer) scenario);		
			mScenarioLog.add(0, scenario);		
		}
		
		mScene.cleanupAfterLevel();
		
		// Determine pasture width
		float viewPortSize = mScene.getViewPortSize().width;
		float pastureSize;
		// Levels 0 to 9 use the table, raised to at least 1.25 viewports on level 1 and 1.5
		// viewports otherwise. For example, with an 800-wide viewport, level 0 gets max(500, 1200)
		// = 1200.
		if (mLevel < SIZE_LIST.length) {
			pastureSize = SIZE_LIST[mLevel] * 5;
            
            if (mLevel == 1) {
                pastureSize = Math.max(pastureSize, viewPortSize * 1.25f);
            } else {
                pastureSize = Math.max(pastureSize, viewPortSize * 1.5f);
            }
		} else {
			// Later pasture sizes will use a random size between 2000 and
			// 1.5 times the screen width.
			float minSize = Math.max(viewPortSize, 2000);	
			// Interpolates from maxSize at a random 0 towards minSize at 1. For example, with an
			// 800-wide viewport and 30 sheep, minSize is 2000 and maxSize is max(1200, 2400) =
			// 2400, giving a width between 2000 and 2400.
			float maxSize = Math.max(viewPortSize * 1.5f, mScene.sheepTracker.getFlockSize() * 80.0f);
			pastureSize = (minSize - maxSize)
				* mScene.random.nextFloat() + maxSize;
		}
		
		// Stored as a multiple of the viewport width. This is set before setScenario and
		// prepareNewLevel run.
		Settings.getInstance().pastureWidthFactor = pastureSize / viewPortSize;
		
		// Configure info
		mInfo = new LevelInfo();
		// mInfo must be a fresh LevelInfo here, because several configure steps only change fields
		// for some scenarios.
		setScenario(scenario);
		
		mInfo.worldWidth = pastureSize;
		// Picks the item before unlockCurrentItem moves it between the start and used lists.
		mInfo.itemId = getNextItem();
		unlockCurrentItem();
		
		// Allows every item tied to the new scenario.
		Set<Integer> items = mUnlockItemsByScenario.get(scenario);
		if (items != null) {
			for (Integer i : items) {
				mScene.flockPermissions.allowItem(i);
			}
		}
		
		// prepare level
		mScene.prepareNewLevel(mInfo);
		triggerLevelChange();
		
		// Clears the cached options so the next call to getNextScenarioOptions computes them from
		// the updated log.
		for (int i = 0; i < mScenarioOptions.length; i++) {
			mScenarioOptions[i] = -1;
		}	
	}
	
	public void setLevelSign(ItemLevelchangeSign sign) {
		mSign = sign;
	}
	
	/**
	 * Stores the scenario, then applies each scenario-dependent setting to mInfo and the scene. It
	 * needs mScene set, and it expects a fresh mInfo for the settings that have no case for every
	 * scenario.
	 */
	public void setScenario(int scenario) {
		mInfo.scenario = scenario;
		configureGradients();
		loadTextures(scenario);
		configureMushrooms();
		configureCloudLimits();
		configureTrees();
		configureAmbient();		
		configureTemperature();
		configureBackgroundLayers();		
		configureScenarioTutorials();
	}
	
	public void setScene(PastureScene scene) {
		mScene = scene;
		
		// The first scene triggers a full reset. Later scenes keep the existing progress.
		if (mScenarioLog == null) {
			reset();
		}		
	}		
	
	public void triggerLevelChange() {
		mScene.onLevelChange();
	}
	
	/**
	 * Unlocks the item associated with the current level.
	 */
	public void unlockCurrentItem() {
		// Does nothing when there is no level info or the level has no item.
		if (mInfo == null || mInfo.itemId == -1) {
			return;
		}
				
		// Look at upper level list
		for (int i = 0, size = mItemStartList.size(); i < size; i++) {
			// Compares as numbers, because the boxed id is unboxed against the int itemId. A start
			// item is allowed, the quick bar is refreshed, and the item moves to the end of the
			// used list.
			if (mItemStartList.get(i) == mInfo.itemId) {
				mScene.flockPermissions.allowItem(mInfo.itemId);
				mScene.qBar.onChange();
				mItemStartList.remove(i);
				mItemUsedList.add(mInfo.itemId);
				return;
			}
		}
		
		// Must be in lower level list -> put to the top
		for (int i = 0, size = mItemUsedList.size(); i < size; i++) {
			// A reused item is only moved to the end of the used list, where getNextItem weighs it
			// most.
			if (mItemUsedList.get(i) == mInfo.itemId) {
				mItemUsedList.remove(i);
				mItemUsedList.add(mInfo.itemId);
				return;
			}
		}
	}
	
	/**
	 * Writes, in order, the level, the two challenge counts, the scenario and item, the scenario
	 * log as shorts, and the start and used item lists. The goal, option cache, popup choice,
	 * score and sign are not stored.
	 */
	public byte[] writeBlock() throws IOException {
		ByteArrayOutputStream out1 = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(out1);
		out.writeInt(mLevel);
		out.writeInt(mChallengeCount);
		out.writeInt(mTotalChallengeCount);
		
		// Without a LevelInfo, the default scenario 0 and no item (-1) are written so that
		// readBlock still finds both ints.
		if (mInfo == null) {
			out.writeInt(0);
			out.writeInt(-1);
		} else {
			out.writeInt(mInfo.scenario);
			out.writeInt(mInfo.itemId);
		}
				
		// write scenario log
		out.writeInt(mScenarioLog.size());
		// Each id is written as a 16-bit short, matching readShort in readBlock.
		for (int i = 0, size = mScenarioLog.size(); i < size; i++) {
			out.writeShort(mScenarioLog.get(i));
		}				
		
		// write the number of unused items
		out.writeInt(mItemStartList.size());
		for (int i = 0, size = mItemStartList.size(); i < size; i++) {
			out.writeInt(mItemStartList.get(i));
		}
		
		// write already used items
		out.writeInt(mItemUsedList.size());
		for (int i = 0, size = mItemUsedList.size(); i < size; i++) {
			out.writeInt(mItemUsedList.get(i));
		}
		
		return out1.toByteArray();
	}
}
