/*
 * Scans the pasture scene's sheep and objects, sorts them by how much of each lies inside the
 * viewport, counts sheep states, and turns those counts into challenge progress and a random
 * caption for a screenshot. analyseScreen zeroes the counters, rebuilds every visibility list
 * through fillSheepLists, fillObjectLists and fillBatLists, tallies each state over the list whose
 * visibility rule suits it, and reports to the scene's challenge controller.
 * getScreenshotDescription reads the lists and counters left by the last analyseScreen call, so it
 * must run after it. Every visibility test compares an object's screen position and on-screen size
 * with the scene's viewport size.
 */
package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.cloudsandsheep.background.Plane;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemTombStone;
import com.hg.cloudsandsheep.objects.Rocket;
import com.hg.cloudsandsheep.objects.props.CakeProp;
import com.hg.cloudsandsheep.objects.props.EdibleProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.SurpriseCakeProp;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.objects.specials.HalloweenBat;
import com.hg.cloudsandsheep.player.challenges.ChallengeController;

import java.util.ArrayList;

public class ScreenshotAnalyser {
	
	//--------------------------------------------------------------------------------
	// variables

	private int mNumberOfHappySheep = 0;
	private int mNumberOfAngrySheep = 0;
	private int mNumberOfDrenchedSheep = 0;
	private int mNumberOfEatingSheep = 0;
	private int mNumberOfSleepingSheep = 0;
	private int mNumberOfFlyingSheep = 0;
	private int mNumberOfRollingSheep = 0;
	private int mNumberOfPoisonedSheep = 0;
	private int mNumberOfCameraLookSheep = 0;
	private int mNumberOfLovingSheep = 0;
	private int mNumberOfBabySheep = 0;
	private int mNumberOfDancingSheep = 0;
	private int mNumberOfBlackSheep = 0;
	private int mNumberOfWhiteSheep = 0;
	private int mNumberOfLightningStruckSheep = 0;
	private int mNumberOfNamedSheep = 0;
	private int mNumberOfWitches = 0;
	private int mNumberOfSleddingSheep = 0;
	private int mNumberOfSheepJumpingOutOfCakes = 0;
	
	/**
	 * Source of the sheep, pasture objects, tombstones, rockets, haunted house, viewport size,
	 * random generator and challenge controller used below.
	 */
	private PastureScene mScene;
	
	// lists of objects on screen
	private ArrayList<Sheep> mSheepListHead;
	/**
	 * These lists keep the scene's own object references and are cleared and refilled on every
	 * analyseScreen call, so between calls they describe the last analysed frame.
	 */
	private ArrayList<Sheep> mSheepListHalf;
	private ArrayList<Sheep> mSheepListQuarter;
	private ArrayList<Sheep> mSheepListFull;
	private ArrayList<EdibleProp> mCakeList;
	private ArrayList<ItemTombStone> mTombstoneList;
	private ArrayList<HalloweenBat> mBatList;
	private ArrayList<HalloweenBat> mStarBatList;
	private ArrayList<Rocket> mRocketList;
	private ArrayList<Plane> mPlaneList;
	
	//--------------------------------------------------------------------------------
	// methods
	
	public ScreenshotAnalyser(PastureScene scene) {
		
		mScene = scene;
		// Sheep whose head side is on screen; which side counts depends on the sheep's walking
		// direction (see fillSheepLists).
		mSheepListHead = new ArrayList<Sheep>();
		mSheepListHalf = new ArrayList<Sheep>(); 		// sheep which are >= 1/2 visible
		mSheepListQuarter = new ArrayList<Sheep>();
		mSheepListFull = new ArrayList<Sheep>(); 		// sheep which are fully visible
		mCakeList = new ArrayList<EdibleProp>();
		mTombstoneList = new ArrayList<ItemTombStone>();
		mBatList = new ArrayList<HalloweenBat>();
		mStarBatList = new ArrayList<HalloweenBat>();
		mRocketList = new ArrayList<Rocket>();
		mPlaneList = new ArrayList<Plane>();
	}
	
	public void analyseScreen () {
		
		// clear stats
		mNumberOfHappySheep = 0;
		mNumberOfAngrySheep = 0;
		mNumberOfDrenchedSheep = 0;
		mNumberOfEatingSheep = 0;
		mNumberOfSleepingSheep = 0;
		mNumberOfFlyingSheep = 0;
		mNumberOfRollingSheep = 0;
		mNumberOfPoisonedSheep = 0;
		mNumberOfCameraLookSheep = 0;
		mNumberOfLovingSheep = 0;
		mNumberOfBabySheep = 0;
		mNumberOfDancingSheep = 0;
		mNumberOfBlackSheep = 0;
		mNumberOfWhiteSheep = 0;
		mNumberOfLightningStruckSheep = 0;
		mNumberOfNamedSheep = 0;
		mNumberOfWitches = 0;
		mNumberOfSleddingSheep = 0;
		mNumberOfSheepJumpingOutOfCakes = 0;
		
		// The counters must be zeroed before these fill calls, because fillObjectLists already
		// adds active surprise cakes to mNumberOfSheepJumpingOutOfCakes.
		fillSheepLists();
		fillObjectLists();
		fillBatLists();
		
		// Expressions and actions are counted only over head-visible sheep; happy and angry skip
		// sleeping sheep and exclude each other, with happy checked first.
		int listSize = mSheepListHead.size();
		for (int i = 0; i < listSize; i++) {
			
			Sheep sheep = mSheepListHead.get(i);
			
			if (sheep.isHappy() && !sheep.isSleeping()) {
				mNumberOfHappySheep++;
			} else if (sheep.isAngry() && !sheep.isSleeping()) {
				mNumberOfAngrySheep++;
			}
			
			if (sheep.isDancing()) {
				mNumberOfDancingSheep++;
			}
			
			if (sheep.showsChewingAnimation()) {
				mNumberOfEatingSheep++;
			}
			
			if (sheep.isKissing()) {
				mNumberOfLovingSheep++;
			}
			
			if (sheep.isPoisoned()) {
				mNumberOfPoisonedSheep++;
			}
			
			if (sheep.isLookingIntoCamera()) {
				mNumberOfCameraLookSheep++;
			}
		}
		
		// Every quarter-visible sheep is counted as either black or white, so the two counts
		// always add up to this list's size.
		listSize = mSheepListQuarter.size();
		for (int i = 0; i < listSize; i++) {
			
			Sheep sheep = mSheepListQuarter.get(i);
			
			if (sheep.isDrenched()) {
				mNumberOfDrenchedSheep++;
			}
			
			if (sheep.isBlack()) {
				mNumberOfBlackSheep++;
			} else {
				mNumberOfWhiteSheep++;
			}
			
			if (sheep.isSleeping()) {
				mNumberOfSleepingSheep++;
			}
			
			if (sheep.isFlying()) {
				mNumberOfFlyingSheep++;
			}
			
			if (sheep.isStruckByLightning()) {
				mNumberOfLightningStruckSheep++;
			}
		}
		
		// A sheep is tallied here only if at least half of it is on screen; the cake-jumping count
		// adds to whatever fillObjectLists already counted for surprise cakes.
		listSize = mSheepListHalf.size();
		for (int i = 0; i < listSize; i++) {
			
			Sheep sheep = mSheepListHalf.get(i);
			
			if (sheep.isRolling()) {
				mNumberOfRollingSheep++;
			}
			
			if (sheep.isNameVisible()) {
				mNumberOfNamedSheep++;
			}
			
			if (sheep.isWitch()) {
				mNumberOfWitches++;
			}
			
			if (sheep.isSledding()) {
				mNumberOfSleddingSheep++;
			}
			
			if (sheep.isJumpingOutOfCake()) {
				mNumberOfSheepJumpingOutOfCakes++;
			}
		}
		
		// Babies are counted only when the whole sheep is inside the viewport.
		listSize = mSheepListFull.size();
		for (int i = 0; i < listSize; i++) {
			
			Sheep sheep = mSheepListFull.get(i);
			
			if (sheep.isBaby()) {
				mNumberOfBabySheep++;
			}
		}
		
		
		// add challenge successes based on screen content
		
		ChallengeController cc = mScene.challengeController;
		
		// setSuccess hands over the current count for a challenge id, while the addSuccess calls
		// below fire only when their condition holds on this frame.
		cc.setSuccess(34, mSheepListQuarter.size());
		cc.setSuccess(36, mNumberOfHappySheep);
		cc.setSuccess(37, mNumberOfAngrySheep);
		cc.setSuccess(38, mNumberOfFlyingSheep);
		cc.setSuccess(39, mNumberOfSleepingSheep);
		cc.setSuccess(41, mNumberOfEatingSheep);
		cc.setSuccess(42, mNumberOfDrenchedSheep);
		cc.setSuccess(47, mNumberOfDancingSheep);
		cc.setSuccess(73, mBatList.size());
		cc.setSuccess(91, mPlaneList.size());
		cc.setSuccess(89, mRocketList.size());
		cc.setSuccess(90, mNumberOfSheepJumpingOutOfCakes);
		
		// Fires when no sheep is even a quarter visible, including when the scene has no sheep at
		// all.
		if (mSheepListQuarter.size() == 0) {
			cc.addSuccess(35);
		}
		if (mNumberOfRollingSheep > 0) {
			cc.addSuccess(40);
		}
		if (mNumberOfPoisonedSheep > 0) {
			cc.addSuccess(43);
		}
		if (mNumberOfCameraLookSheep > 0) {
			cc.addSuccess(44);
		}
		// Needs at least two kissing head-visible sheep, so a single kissing sheep does not count.
		if (mNumberOfLovingSheep > 1) {
			cc.addSuccess(45);
		}
		if (mNumberOfBabySheep > 0) {
			cc.addSuccess(46);
		}
		// Requires equal non-zero counts: 2 white and 2 black passes, 0 and 0 does not, nor does 3
		// white and 2 black.
		if (mNumberOfWhiteSheep > 0 && mNumberOfWhiteSheep == mNumberOfBlackSheep) {
			cc.addSuccess(48);
		}
		if (mNumberOfLightningStruckSheep > 0) {
			cc.addSuccess(49);
		}
		if (mNumberOfNamedSheep > 0) {
			cc.addSuccess(50);
		}
		// Needs a fully visible cake and a fully visible baby sheep in the same frame.
		if (mCakeList.size() > 0 && mNumberOfBabySheep > 0) {
			cc.addSuccess(51);
		}
		if (mTombstoneList.size() > 0) {
			cc.addSuccess(52);
		}
		if (mNumberOfWitches > 0) {
			cc.addSuccess(72);
		}
		if (mStarBatList.size() > 0) {
			cc.addSuccess(74);
		}
		if (mNumberOfSleddingSheep > 0) {
			cc.addSuccess(76);
		}
	}

	/**
	 * Without a haunted house both lists stay empty; each star bat is also in mBatList, so the
	 * star list is a subset.
	 */
	public void fillBatLists() {
		
		mBatList.clear();
		mStarBatList.clear();
		
		if (mScene.hauntedHouse != null) {
			ArrayList<HalloweenBat> bats = mScene.hauntedHouse.getBats();
			int batCount = bats.size();
			for (int i = 0; i < batCount; i++) {
				HalloweenBat bat = bats.get(i);
				if (isObjectHalfVisible(bat)) {
					mBatList.add(bat);
					if (bat.hasStar()) {
						mStarBatList.add(bat);
					}
				}
			}
		}
		
	}
	
	/**
	 * Rebuilds cake, tombstone, rocket and banner-plane lists; a surprise cake that is active also
	 * raises the cake-jumping counter directly.
	 */
	public void fillObjectLists() {
		
		mCakeList.clear();
		mTombstoneList.clear();
		mRocketList.clear();
		mPlaneList.clear();
		
		// iterate over pasture objects
		ArrayList<IPastureObject> objects = mScene.getPastureObjects();
		int objectCount = objects.size();
		for (int i = 0; i < objectCount; i++) {
			IPastureObject object = objects.get(i);
			
			if (object instanceof PropSprite) {
				PropSprite prop = (PropSprite) objects.get(i);
				if (prop != null) {
					// cake
					if (prop.prop.getType() == 9) {
						CakeProp cake = (CakeProp) prop.prop;
						if (isObjectFullyVisible(prop)) {
							mCakeList.add(cake);
						}
					}
					
					// surprise cake
					if (prop.prop.getType() == 23) {
						SurpriseCakeProp cake = (SurpriseCakeProp) prop.prop;
						if (isObjectFullyVisible(prop)) {
							mCakeList.add(cake);
							if (cake.isActive()) {
								mNumberOfSheepJumpingOutOfCakes++;
							}
						}
					}
				}
			} else if (object instanceof Plane) {
				Plane plane = (Plane)object;
				
				// A plane counts only when fully visible and carrying a banner.
				if (isObjectFullyVisible(plane)) {
					if (plane.hasBanner()) {
						mPlaneList.add(plane);
					}
				}
			}
		}
		
		// iterate over tombstones
		ArrayList<ItemTombStone> tombstones = mScene.getPastureTombstones();
		int tombstoneCount = tombstones.size();
		for (int i = 0; i < tombstoneCount; i++) {
			ItemTombStone stone = tombstones.get(i);
			// Tombstones are tested through their sprite rather than the tombstone object itself.
			if (isObjectFullyVisible(stone.getSprite())) {
				mTombstoneList.add(stone);
			}
		}
		
		// iterate over rockets
		ArrayList<Rocket> rockets = mScene.generalTracker.getRocketList();
		int rocketCount = rockets.size();
		for (int i = 0; i < rocketCount; i++) {
			Rocket rocket = rockets.get(i);
			// Only rockets that are at least half visible and currently exploding are kept.
			if (isObjectHalfVisible(rocket)) {
				if (rocket.isExploding()) {
					mRocketList.add(rocket);
				}
			}
		}
	}
	
	/**
	 * Picks one caption pool by checking the branches in order, where the first match wins, then
	 * returns a random entry from it; the counts come from the last analyseScreen call.
	 */
	public String getScreenshotDescription() {
		
		String[] descriptions;
		
		if (mSheepListQuarter.size() == 0) {
			
			descriptions = new String[] {
					ResHandler.getString(2131821236),
					ResHandler.getString(2131821237),
					ResHandler.getString(2131821238),
					ResHandler.getString(2131821239)
			};
			
		} else if (mNumberOfLightningStruckSheep > 0) {
			
			descriptions = new String[] {
					ResHandler.getString(2131821221),
					ResHandler.getString(2131821222),
					ResHandler.getString(2131821223)
			};

		} else if (mSheepListQuarter.size() > 14) {
			
			// With any named sheep on screen this branch uses a name about half the time; the
			// named list is rebuilt from the half list by the same isNameVisible test that
			// produced the count.
			if (mNumberOfNamedSheep > 0 && mScene.random.nextBoolean()) {
				ArrayList<Sheep> namedSheepList = new ArrayList<Sheep>();
				
				for (Sheep sheep : mSheepListHalf) {
					if (sheep.isNameVisible()) {
						namedSheepList.add(sheep);
					}
				}
				
				int index = mScene.random.nextInt(namedSheepList.size());
				
				descriptions = new String[] {
						ResHandler.getString(2131821203) + namedSheepList.get(index).getName() + ResHandler.getString(2131821204),
						ResHandler.getString(2131821205) + namedSheepList.get(index).getName() + ResHandler.getString(2131821206)
				};
			} else {
				descriptions = new String[] {
						ResHandler.getString(2131821217),
						ResHandler.getString(2131821218),
						ResHandler.getString(2131821219),
						ResHandler.getString(2131821220)
				};
			}

		} else if (mNumberOfLovingSheep == 2) {
			// Uses the names only when both kissing head-visible sheep have visible names;
			// otherwise the generic pool is used.
			ArrayList<Sheep> namedSheepList = new ArrayList<Sheep>();
			
			for (Sheep sheep : mSheepListHead) {
				if (sheep.isNameVisible() && sheep.isKissing()) {
					namedSheepList.add(sheep);
				}
			}
			
			if (namedSheepList.size() == 2) {
				descriptions = new String[] {
						namedSheepList.get(0).getName() + " + " + namedSheepList.get(1).getName(),
						namedSheepList.get(1).getName() + " + " + namedSheepList.get(0).getName()
				};
			} else {
				descriptions = new String[] {
						ResHandler.getString(2131821224),
						ResHandler.getString(2131821225),
						ResHandler.getString(2131821226),
						ResHandler.getString(2131821227),
				};
			}
		} else if (mNumberOfBabySheep >= mSheepListQuarter.size() / 4 && mNumberOfBabySheep > 0) {
			
			// Reached when babies make up at least a quarter of the quarter-visible sheep, using
			// integer division: with 9 quarter-visible sheep, 9 / 4 = 2, so two fully visible
			// babies suffice.
			descriptions = new String[] {
					ResHandler.getString(2131821189),
					ResHandler.getString(2131821190),
					ResHandler.getString(2131821191),
			};
			
		} else if (mNumberOfDancingSheep >= mSheepListHead.size() / 3 && mNumberOfDancingSheep > 1) {

			// With 7 head-visible sheep, 7 / 3 = 2, so two dancing sheep reach this branch; one
			// dancer never does because more than one is required.
			descriptions = new String[] {
					ResHandler.getString(2131821197),
					ResHandler.getString(2131821198),
					ResHandler.getString(2131821199),
			};
			
		} else if (mNumberOfFlyingSheep >= mSheepListHead.size() / 4 && mNumberOfFlyingSheep > 1) {

			descriptions = new String[] {
					ResHandler.getString(2131821207),
					ResHandler.getString(2131821208),
			};
			
		} else if (mNumberOfCameraLookSheep > 0) {
			
			// Keeps the last named, camera-looking sheep in the half list; its name is used only
			// when exactly one camera-looking sheep was counted.
			Sheep theSheep = null;
			
			int listSize = mSheepListHalf.size();
			for (int i = 0; i < listSize; i++) {
				Sheep sheep = mSheepListHalf.get(i);
				if (sheep.isNameVisible()) {
					if (sheep.isLookingIntoCamera()) {
						theSheep = sheep;
					}
				}
			}
			
			if (theSheep != null && mNumberOfCameraLookSheep == 1) {
				descriptions = new String[] {
						ResHandler.getString(2131821195) + theSheep.getName() + ResHandler.getString(2131821196)
				};
			} else {
				descriptions = new String[] {
						ResHandler.getString(2131821194)
				};
			}
			
		} else if (mNumberOfWitches > 0) {
			
			descriptions = new String[] {
					ResHandler.getString(2131821253),
					ResHandler.getString(2131821254),
			};

		} else if (mNumberOfEatingSheep >= mSheepListHead.size() / 2 && mNumberOfEatingSheep > 0) {
			
			descriptions = new String[] {
					ResHandler.getString(2131821200),
					ResHandler.getString(2131821201),
					ResHandler.getString(2131821202),
			};
			
		} else if (mNumberOfHappySheep >= mSheepListHead.size() / 2 && mNumberOfHappySheep > 0) {
			
			descriptions = new String[] {
					ResHandler.getString(2131821209),
					ResHandler.getString(2131821210),
					ResHandler.getString(2131821211),
					ResHandler.getString(2131821212)
			};
			
		} else if (mNumberOfAngrySheep >= mSheepListHead.size() / 2 && mNumberOfAngrySheep > 0) {
			
			descriptions = new String[] {
					ResHandler.getString(2131821186),
					ResHandler.getString(2131821187),
					ResHandler.getString(2131821188)
			};
			
		} else if (mNumberOfDrenchedSheep >= mSheepListQuarter.size() / 2 && mNumberOfDrenchedSheep > 0) {
			
			descriptions = new String[] {
					ResHandler.getString(2131821250),
					ResHandler.getString(2131821251),
					ResHandler.getString(2131821252)
			};
			
		} else if (mNumberOfSleepingSheep >= mSheepListQuarter.size() / 2 && mNumberOfSleepingSheep > 0) {
			
			ArrayList<Sheep> namedSheepList = new ArrayList<Sheep>();
			
			for (Sheep sheep : mSheepListHalf) {
				if (sheep.isNameVisible() && sheep.isSleeping()) {
					namedSheepList.add(sheep);
				}
			}
			
			if (namedSheepList.size() > 0) {
				String name = namedSheepList.get(mScene.random.nextInt(namedSheepList.size())).getName();
				descriptions = new String[] {
						name	+ ResHandler.getString(2131821240),
						name	+ ResHandler.getString(2131821241)
				};
			} else {
				descriptions = new String[] {
						ResHandler.getString(2131821242),
						ResHandler.getString(2131821243)
				};
			}
			
		} else if (mNumberOfNamedSheep > 1 && mNumberOfNamedSheep < 4) {
			
			// Builds one caption listing every visible name: for three names A, B and C it gives
			// "A, " then B followed by a resource string, then "C!"; for two names it gives A, the
			// resource string, B and "!".
			descriptions = new String[] {
					""
			};
			
			int listSize = mSheepListHalf.size();
			int numberOfNamesMade = 0;
			for (int i = 0; i < listSize; i++) {
				if (mSheepListHalf.get(i).isNameVisible()) {
					String name = mSheepListHalf.get(i).getName();
					
					descriptions[0] += name;
					numberOfNamesMade++;
					// numberOfNamesMade is compared with the count from analyseScreen, so
					// separators depend on both passes seeing the same named sheep.
					if (numberOfNamesMade < mNumberOfNamedSheep - 1) {
						descriptions[0] += ", ";
					} else if (numberOfNamesMade < mNumberOfNamedSheep) {
						descriptions[0] += ResHandler.getString(2131821232);
					} else if (numberOfNamesMade == mNumberOfNamedSheep) {
						descriptions[0] += "!";
					}
				}
			}
			
			
			
		} else if (mNumberOfBlackSheep == 1 && mNumberOfWhiteSheep > 2) {
			
			descriptions = new String[] {
					ResHandler.getString(2131821192),
					ResHandler.getString(2131821193),
			};
			
		} else if (mSheepListQuarter.size() > 6) {
			
			descriptions = new String[] {
					ResHandler.getString(2131821228),
					ResHandler.getString(2131821229),
					ResHandler.getString(2131821230),
					ResHandler.getString(2131821231)
			};

		} else {
			descriptions = new String[] {
					ResHandler.getString(2131821244),
					ResHandler.getString(2131821245),
					ResHandler.getString(2131821246),
					ResHandler.getString(2131821247),
					ResHandler.getString(2131821248),
					ResHandler.getString(2131821249),
			};
		}
		
		// The index is drawn from the chosen pool's length, so one-entry pools always return that
		// entry.
		int index = mScene.random.nextInt(descriptions.length);
		
		// fall back to a default description if the chosen one is too long
		if (descriptions[index].length() > 50) {
			// Captions longer than 50 characters are replaced by the first string of the default
			// pool.
			return ResHandler.getString(2131821244);
		} else {
			return descriptions[index];
		}
	}
	
	
	
	//--------------------------------------------------------------------------------
	// utility methods
	
	private void fillSheepLists() {
		
		// One sheep can land in several lists at once; a fully visible sheep normally also passes
		// the half and quarter tests.
		mSheepListHead.clear();
		mSheepListHalf.clear();
		mSheepListQuarter.clear();
		mSheepListFull.clear();
		
		int listSize = mScene.mSheep.size();
		for (int i = 0; i < listSize; i++) {
			
			Sheep sheep = mScene.mSheep.get(i);
			
			if (isObjectFullyVisible(sheep)) {
				mSheepListFull.add(sheep);
			}
			
			if (isObjectHalfVisible(sheep)) {
				mSheepListHalf.add(sheep);
			}

			
			// With viewport width 800 and sheep width 100, x must lie between -25 and 825, and y
			// must be above the viewport height minus a quarter of the sheep's height.
			if (sheep.getScreenPosition().x > - sheep.getSizeOnScreen().width / 4 && 
					sheep.getScreenPosition().x < mScene.getViewPortSize().width + sheep.getSizeOnScreen().width / 4 &&
					sheep.getScreenPosition().y < mScene.getViewPortSize().height - (sheep.getSizeOnScreen().height / 4)) {
				mSheepListQuarter.add(sheep);
			}
			
			// the visible part must include the head, which depends on the walking direction
			if (sheep.getScreenPosition().y < mScene.getViewPortSize().height - sheep.getSizeOnScreen().height) {
				
				// Direction -1 needs x beyond three eighths of the width from the left edge; other
				// directions need x short of three eighths of the width from the right edge. For
				// width 80 that is x above 30, or x below the viewport width minus 30.
				if (sheep.getDirection() == -1) {
					if (sheep.getScreenPosition().x > sheep.getSizeOnScreen().width * 3/8 && sheep.getScreenPosition().x < mScene.getViewPortSize().width + sheep.getSizeOnScreen().width / 4) {
						mSheepListHead.add(sheep);
					}
				} else {
					if (sheep.getScreenPosition().x > -sheep.getSizeOnScreen().width / 4 && sheep.getScreenPosition().x < mScene.getViewPortSize().width - sheep.getSizeOnScreen().width * 3/8) {
						mSheepListHead.add(sheep);
					}
				}
			}		
		}
	}
	
	/**
	 * For viewport width 800 and width 100, x must lie strictly between 50 and 750, and y must be
	 * above the viewport height minus the full height.
	 */
	private boolean isObjectFullyVisible(IPastureObject object) {
		return object.getScreenPosition().x > object.getSizeOnScreen().width / 2 && 
				object.getScreenPosition().x < mScene.getViewPortSize().width - object.getSizeOnScreen().width / 2 && 
				object.getScreenPosition().y < mScene.getViewPortSize().height - object.getSizeOnScreen().height;
	}
	
	/**
	 * Needs x strictly inside the viewport width and y above the viewport height minus half the
	 * object's height.
	 */
	private boolean isObjectHalfVisible(IPastureObject object) {
		return object.getScreenPosition().x > 0 && 
				object.getScreenPosition().x < mScene.getViewPortSize().width && 
				object.getScreenPosition().y < mScene.getViewPortSize().height - object.getSizeOnScreen().height / 2;
	}

}
