/*
 * Drives a SheepMind directly on SheepTest's pasture, either by calling update in 0.1 second steps
 * or by running whole pasture frames. It reads the mind's need values, condition, plan and chosen
 * collision action. Needs are set straight on the mind's fields, so each rule is checked from a
 * known starting point. After each test offStage stops the pasture, so nothing from it runs into
 * the next test.
 */
package com.hg.cloudsandsheep.objects.sheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.objects.ItemCampfire;
import com.hg.cloudsandsheep.objects.ItemHost;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.player.FlockPermissions;
import com.hg.cloudsandsheep.player.signs.SignManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules of the sheep's mind: its needs, the plans it picks, its decisions, and the items on it. */
@RunWith(RobolectricTestRunner.class)
public class SheepMindTest {

	@After
	public void tearDown() {
		SheepTest.offStage();
	}

	/**
	 * Steps the mind by 0.1 seconds until the float sum reaches the given time; because 0.1f is
	 * not exact, a span may take one step more or fewer than expected, which the tolerances below
	 * allow for.
	 */
	private static void think(SheepMind mind, float seconds) {
		for (float t = 0; t < seconds; t += 0.1f) {
			mind.update(0.1f);
		}
	}

	/** Hunger comes with its sign; poison wears off but costs health meanwhile, until the sheep dies. */
	@Test
	public void needsRunDownAndPoisonCostsHealth() {
		ItemHost pasture = SheepTest.pasture();
		// A fresh FlockPermissions replaces the one pasture() set up, so food does not count as a
		// need at first.
		pasture.scene.flockPermissions = new FlockPermissions(pasture.scene);
		SheepMind mind = pasture.sheep().mMind;
		// Ten seconds without the food permission leave food untouched, while energy falls by
		// about 4, roughly 0.4 per second.
		think(mind, 10);
		assertEquals(0, mind.mNeedFood, 0);
		assertEquals(-4, mind.mNeedEnergy, 0.1f);
		pasture.scene.flockPermissions.setPermissionNeedFood(true);
		think(mind, 10);
		assertEquals(-4, mind.mNeedFood, 0.1f);
		assertEquals(0, mind.mNeedDrink, 0);

		// Over the next 20 seconds the poison value rises from -90 to -70, about one point per
		// second, and health meanwhile falls to about 80.
		mind.mNeedPoisoned = -90;
		think(mind, 20);
		assertEquals(SheepMind.CONDITION_POISONED, mind.getCondition());
		assertEquals(80, mind.mHealth, 1);
		assertEquals(-70, mind.mNeedPoisoned, 1);

		// The death check uses a separate standing sheep: health reduced by 100, then one update,
		// moves it to state 14.
		Sheep sheep = SheepTest.standing(pasture, 2, 200, 40);
		sheep.mMind.reduceHealthBy(100);
		sheep.mMind.update(0.1f);
		assertEquals(14, sheep.mState);
	}

	/** Once the shop is open, the first sheep in need brings the sign that tells which item helps. */
	@Test
	public void aSheepInNeedBringsItsSignOnceTheShopIsOpen() {
		ItemHost pasture = SheepTest.pasture();
		SignManager signs = pasture.scene.signManager;
		SheepMind mind = pasture.sheep().mMind;
		// With the shop still closed, a cold sheep leaves the warm sign locked.
		mind.mNeedHeat = -60;
		mind.updateCondition();
		assertEquals(SignManager.SIGN_STATE_LOCKED, signs.getSign(SignManager.SIGN_ID_NEED_WARM).getState());

		pasture.scene.flockPermissions.setPermissionShop(true);
		// Heat is reset so that only the poison counts. The injection sign moves to inactive,
		// while the warm sign, no longer needed, stays locked.
		mind.mNeedHeat = 0;
		mind.mNeedPoisoned = -60;
		mind.updateCondition();
		assertEquals(SignManager.SIGN_STATE_INACTIVE, signs.getSign(SignManager.SIGN_ID_INJECTION).getState());
		assertEquals(SignManager.SIGN_STATE_LOCKED, signs.getSign(SignManager.SIGN_ID_NEED_WARM).getState());
	}

	/** A tired sheep picks its place, sleeps there, and wakes up rested. */
	@Test
	public void aTiredSheepSleepsUntilItIsRested() {
		ItemHost pasture = SheepTest.pasture();
		Sheep sheep = SheepTest.standing(pasture, 3, 200, 40);
		sheep.mMind.mNeedEnergy = -60;
		// One second of frames lets the energy of -60 pick the sleep plan. Up to ten more seconds
		// are allowed for falling asleep, and 30 seconds of sleep then bring energy to 45 or more.
		SheepTest.run(pasture, 1);
		assertEquals(SheepMind.PLAN_FIND_PLACE_TO_SLEEP, sheep.mMind.mPlanId);
		for (int i = 0; i < 20 && !sheep.isSleeping(); i++) {
			SheepTest.run(pasture, 0.5f);
		}
		assertTrue(sheep.isSleeping());
		SheepTest.run(pasture, 30);
		assertTrue(sheep.mMind.mNeedEnergy >= 45);
		assertTrue(sheep.isIdling() || sheep.isWalking());
	}

	/** Put down beside food, the sheep takes it as meant for it and eats. */
	@Test
	public void aSheepPutDownBesideFoodEatsIt() {
		ItemHost pasture = SheepTest.pasture();
		Sheep sheep = SheepTest.standing(pasture, 2, 100, 40);
		PropSprite grass = SheepTest.grass(pasture, 220, 40);
		SheepTest.run(pasture, 0.2f);
		CGGeometry.CGPoint p = sheep.getScreenPosition();
		// The tap lands 10 points above the sheep's screen position, and ten drags of 10 move the
		// sheep 100 to the right, next to the grass placed 120 away.
		sheep.onTap(p.x, p.y + 10);
		for (int i = 0; i < 10; i++) {
			sheep.touchDragBy(10, 0);
			SheepTest.run(pasture, SheepTest.DT);
		}
		sheep.onRelease();
		SheepTest.run(pasture, 1);
		// One second after the release the mind is acting on the user's drop; up to five more
		// seconds are given for eating to start.
		assertTrue(sheep.mMind.mExecutingUserIntent);
		for (int i = 0; i < 10 && !sheep.isEating(); i++) {
			SheepTest.run(pasture, 0.5f);
		}
		assertSame(grass, sheep.getConsumeObject());
	}

	/** What a bump means to the sheep. */
	@Test
	public void theMindDecidesWhatABumpMeans() {
		ItemHost pasture = SheepTest.pasture();
		SheepMind mind = pasture.sheep().mMind;
		// The items are spawned 100 apart along y 40, and decideCollisionAction is called
		// directly, without a real collision; deciding to use an item also records it in
		// mInteractItem, as the pool check shows.
		ItemSprite pool = pasture.spawn(100, 40, new ItemPool(pasture.graphics));
		ItemSprite trampoline = pasture.spawn(200, 40, new ItemTrampoline(pasture.graphics));
		ItemSprite fire = pasture.spawn(300, 40, new ItemCampfire(pasture.scene, pasture.graphics));
		PropSprite grass = SheepTest.grass(pasture, 400, 40);
		Sheep other = pasture.sheep();

		// into a free pool, unless cold; and a cold sheep keeps to the fire that scares the others
		assertEquals(SheepMind.ACTION_JUMP_INTO_POOL, mind.decideCollisionAction(pool));
		assertSame(pool, mind.mInteractItem);
		assertEquals(SheepMind.ACTION_PANIC, mind.decideCollisionAction(fire));
		mind.mNeedHeat = -60;
		assertEquals(SheepMind.ACTION_NONE, mind.decideCollisionAction(pool));
		assertEquals(SheepMind.ACTION_NONE, mind.decideCollisionAction(fire));
		// onto the trampoline, unless tired
		assertEquals(SheepMind.ACTION_JUMP_ONTO_TRAMPOLINE, mind.decideCollisionAction(trampoline));
		mind.mNeedEnergy = -60;
		assertEquals(SheepMind.ACTION_NONE, mind.decideCollisionAction(trampoline));
		// grass when hungry; the partner, not any sheep
		assertEquals(SheepMind.ACTION_NONE, mind.decideCollisionAction(grass));
		mind.mNeedFood = -10;
		assertEquals(SheepMind.ACTION_EAT, mind.decideCollisionAction(grass));
		assertEquals(SheepMind.ACTION_NONE, mind.decideCollisionAction(other));
		mind.mSignificantOther = other;
		assertEquals(SheepMind.ACTION_KISS, mind.decideCollisionAction(other));
	}

	/**
	 * The shop's items act on the needs: drinks, ice cubes, the injection, the hypnosis goggles,
	 * the goblet.
	 */
	@Test
	public void itemsFillAndCureNeeds() {
		ItemHost pasture = SheepTest.pasture();
		SheepMind mind = pasture.sheep().mMind;
		// Together, the two calls below take drink from -70 to -30 and leave heat at -5.
		mind.mNeedDrink = -70;
		// the cool drink
		mind.triggerItem(3, 1, 40);
		mind.triggerItem(5, 2, 5);
		assertEquals(-30, mind.mNeedDrink, 0);
		assertEquals(-5, mind.mNeedHeat, 0);
		// ice cubes on an overheated sheep count for the cool sheep challenge
		mind.mNeedHeat = 60;
		mind.triggerItem(5, 2, 75);
		assertEquals(Arrays.asList(79), pasture.challenges.successes);
		// the injection on a sick sheep
		mind.mHealth = 40;
		mind.mNeedPoisoned = -80;
		mind.updateCondition();
		assertEquals(SheepMind.CONDITION_POISONED, mind.getCondition());
		// Starting from health 40 and poison -80, the two calls bring health to 100, poison to -20
		// and the condition back to fine.
		mind.triggerItem(1, 3, 100);
		mind.triggerItem(2, 4, 75);
		assertEquals(100, mind.mHealth, 0);
		assertEquals(-20, mind.mNeedPoisoned, 0.01f);
		assertEquals(SheepMind.CONDITION_FINE, mind.getCondition());
		// the hypnosis goggles
		mind.triggerItem(6, 5, -90);
		assertEquals(SheepMind.CONDITION_TIRED, mind.getCondition());
		// the goblet heals
		mind.mHealth = 10;
		mind.mNeedPoisoned = -80;
		// Restores health from 10 to 100 and clears the poison from -80 to 0.
		mind.onUsingGobletOfLife();
		assertEquals(100, mind.mHealth, 0);
		assertEquals(0, mind.mNeedPoisoned, 0);
	}
}
