/*
 * Tests the seasonal scenarios. The Halloween test drives the real game through a level change to
 * the haunted house and taps one of its bats. The other two use pasture, which sets a scenario
 * both on the scene and in the level info, loads that scenario's texture bundle and records
 * challenge successes. tree then asks the map generator for a tree with a given seed, so each
 * seed's prop class and behaviour can be checked.
 */
package com.hg.cloudsandsheep.objects.props;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.menu.StatisticsScreen;
import com.hg.cloudsandsheep.objects.ItemHost;
import com.hg.cloudsandsheep.objects.specials.HalloweenBat;
import com.hg.cloudsandsheep.scenes.LevelController;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ShopGuiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Job 34: the seasonal scenarios: the Halloween pasture a level change opens, and the props the map generator makes. */
@RunWith(RobolectricTestRunner.class)
public class SeasonalPropsTest {

	private static PastureScene pasture(int scenario, int bundle) {
		PastureScene scene = Pasture.create();
		TextureWatch.getInstance().load(5);
		TextureWatch.getInstance().load(bundle);
		// The scenario is set in both places, because the scene's field and the level info are
		// separate values.
		ReflectionHelpers.setField(scene, "mScenario", scenario);
		scene.levelControl.getInfo().scenario = scenario;
		scene.challengeController = new ItemHost.Challenges(scene);
		return scene;
	}

	private static PropSprite tree(PastureScene scene, int seed, float x) {
		PropSprite sprite = new PropSprite(scene);
		// Each tree is placed at y 60, at its own x, so later taps can tell them apart.
		sprite.spawnAt(x, 60, scene.getMapGenerator().createPropTree(sprite, seed));
		scene.addProp(sprite);
		assertNotNull(sprite.mSpriteFrame);
		return sprite;
	}

	@Test
	public void theHalloweenPastureOfTheNextLevelHasItsHauntedHouseWhoseBatFleesATap() {
		Host host = Host.start();
		PastureScene scene = host.play();

		// Halloween chosen on the level sign (in October it offers Halloween); the statistics
		// with the post-level popup, then the next level
		scene.levelControl.advanceLevel(LevelController.SCENARIO_HALLOWEEN);
		// The statistics screen must appear before the back key and the tap that lead on to the
		// next level.
		ShopGuiTest.waitFor(host, StatisticsScreen.class);
		host.frames(0.3);
		host.key(KeyEvent.KEYCODE_BACK);
		host.tap(410, 252);
		ShopGuiTest.waitFor(host, PastureScene.class);
		assertEquals(LevelController.SCENARIO_HALLOWEEN, scene.getScenario());
		HauntedHouseProp house = scene.hauntedHouse;
		assertNotNull(house.getSprite().mSpriteFrame);

		// the house sends out a bat; a tap on it, and it flies off for good
		for (int i = 0; i < 800 && house.getBats().isEmpty(); i++) {
			host.frame();
		}
		HalloweenBat bat = house.getBats().get(0);
		// The bat's centre is converted to world space, and host.tap counts y down from the top of
		// the 320-high screen, so y is flipped.
		CGGeometry.CGPoint at = bat.convertToWorldSpace(CGGeometry.CGPointMake(0.5f * bat.contentSize().width, 0.5f * bat.contentSize().height));
		host.tap(at.x, 320 - at.y);
		// The bat stays among the pasture objects while it flies off; the loop waits up to 600
		// frames for it to go.
		for (int i = 0; i < 600 && scene.getPastureObjects().contains(bat); i++) {
			host.frame();
		}
		assertFalse(scene.getPastureObjects().contains(bat));
	}

	@Test
	public void shakingTheWinterTreesThrowsOffSnowAndLetsStarsGo() {
		PastureScene scene = pasture(14, 19);
		PropSprite snowTree = tree(scene, 0, 100);
		assertTrue(tree(scene, 3, 200).prop instanceof SnowmanProp);
		PropSprite christmasTree = tree(scene, 5, 300);
		assertEquals(1, scene.getChristmasTreeCount());
		ItemHost.Challenges challenges = (ItemHost.Challenges) scene.challengeController;

		// a touch shakes a tree but leaves the finger to scroll
		assertFalse(snowTree.onTap(100, 100));
		// The tap shakes the snow off at once, setting mSnowless.
		assertTrue(((SnowTreeProp) snowTree.prop).mSnowless);
		// Four seconds of rain bring the snow back.
		for (int i = 0; i < 4 * 60; i++) {
			snowTree.prop.rain(1 / 60f);
		}
		assertFalse(((SnowTreeProp) snowTree.prop).mSnowless);

		christmasTree.onTap(300, 100);
		assertEquals(1, scene.getHappyPointCount());
		// Stopping the shake lets the second tap act as a fresh shake, yet the count stays at 1:
		// the tree releases only one star.
		christmasTree.stopAllActions();
		christmasTree.onTap(300, 100);
		assertEquals(1, scene.getHappyPointCount());
		assertEquals(Arrays.asList(85, 77), challenges.successes);
	}

	@Test
	public void theGooglePlayScenarioHasItsAndroids() {
		PastureScene scene = pasture(15, 20);
		// In this scenario, tree seeds 5 to 8 each give one of the android props.
		assertTrue(tree(scene, 5, 100).prop instanceof AndroidMusicProp);
		assertTrue(tree(scene, 6, 200).prop instanceof AndroidTabletProp);
		assertTrue(tree(scene, 7, 300).prop instanceof AndroidBookProp);
		assertTrue(tree(scene, 8, 400).prop instanceof AndroidTvProp);
	}
}
