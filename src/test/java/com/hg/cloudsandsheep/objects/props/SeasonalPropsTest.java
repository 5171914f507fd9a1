package com.hg.cloudsandsheep.objects.props;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.objects.ItemHost;
import com.hg.cloudsandsheep.objects.specials.HalloweenBat;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Job 34: the props of the seasonal scenarios, as the map generator makes them. */
@RunWith(RobolectricTestRunner.class)
public class SeasonalPropsTest {

	private static PastureScene pasture(int scenario, int bundle) {
		PastureScene scene = Pasture.create();
		TextureWatch.getInstance().load(5);
		TextureWatch.getInstance().load(bundle);
		ReflectionHelpers.setField(scene, "mScenario", scenario);
		scene.levelControl.getInfo().scenario = scenario;
		scene.challengeController = new ItemHost.Challenges(scene);
		return scene;
	}

	private static PropSprite tree(PastureScene scene, int seed, float x) {
		PropSprite sprite = new PropSprite(scene);
		sprite.spawnAt(x, 60, scene.getMapGenerator().createPropTree(sprite, seed));
		scene.addProp(sprite);
		assertNotNull(sprite.mSpriteFrame);
		return sprite;
	}

	@Test
	public void theHauntedHouseSendsOutBatsThatBringItTheirStars() {
		PastureScene scene = pasture(13, 18);
		scene.getMapGenerator().setupProps(13, 0);
		HauntedHouseProp house = scene.hauntedHouse;
		assertNotNull(house.getSprite().mSpriteFrame);
		assertTrue(tree(scene, 1, 300).prop instanceof LampProp);

		for (int i = 0; i < 6 * 60; i++) {
			house.getSprite().update(1 / 60f);
		}
		assertEquals(1, house.getBats().size());
		HalloweenBat bat = house.getBats().get(0);
		assertSame(scene, bat.parent());
		assertTrue(scene.getPastureObjects().contains(bat));

		// its windows glow as a star goes in
		house.deliverStar(1);
		assertEquals(1, house.getSprite().numberOfRunningActions());
		house.killBats();
		assertTrue(house.getBats().isEmpty());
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
		assertTrue(((SnowTreeProp) snowTree.prop).mSnowless);
		for (int i = 0; i < 4 * 60; i++) {
			snowTree.prop.rain(1 / 60f);
		}
		assertFalse(((SnowTreeProp) snowTree.prop).mSnowless);

		christmasTree.onTap(300, 100);
		assertEquals(1, scene.getHappyPointCount());
		christmasTree.stopAllActions();
		christmasTree.onTap(300, 100);
		assertEquals(1, scene.getHappyPointCount());
		assertEquals(Arrays.asList(85, 77), challenges.successes);
	}

	@Test
	public void theGooglePlayScenarioHasItsAndroids() {
		PastureScene scene = pasture(15, 20);
		assertTrue(tree(scene, 5, 100).prop instanceof AndroidMusicProp);
		assertTrue(tree(scene, 6, 200).prop instanceof AndroidTabletProp);
		assertTrue(tree(scene, 7, 300).prop instanceof AndroidBookProp);
		assertTrue(tree(scene, 8, 400).prop instanceof AndroidTvProp);
	}
}
