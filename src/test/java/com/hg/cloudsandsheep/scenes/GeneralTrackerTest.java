/*
 * Builds a props-only pasture with Pasture.create, adds by hand the parts that GeneralTracker and
 * addCloud use, and checks two counts that the challenges read. The first is clouds by size
 * category, kept up to date on both addCloud and removeCloud. The second is snow trees among the
 * props made for scenario 14.
 */
package com.hg.cloudsandsheep.scenes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.util.ReflectionHelpers.setField;

import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.objects.Cloud;
import com.hg.cloudsandsheep.objects.CloudGraphics;
import com.hg.cloudsandsheep.objects.props.Pasture;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.player.challenges.ChallengeController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** What the challenges count on the pasture: its clouds by size and its snow trees. */
@RunWith(RobolectricTestRunner.class)
public class GeneralTrackerTest {

	@Test
	public void theCloudsAreCountedBySizeAsThePastureGainsAndLosesThem() {
		PastureScene scene = Pasture.create();
		TextureWatch.getInstance().load(4);
		scene.generalTracker = new GeneralTracker(scene);
		scene.challengeController = new ChallengeController(scene);
		// Pasture.create leaves the cloud list unset, so it is set by reflection before addCloud.
		setField(scene, "mClouds", new ArrayList<Cloud>());
		CloudGraphics graphics = new CloudGraphics();
		scene.addCloud(new Cloud(scene, graphics), 100, 60, 3, true);
		Cloud rain = new Cloud(scene, graphics);
		scene.addCloud(rain, 400, 60, 9, true);
		scene.addCloud(new Cloud(scene, graphics), 700, 60, 12, true);

		// Size 3 counts in category 2, and both size 9 and size 12 count in category 8; no cloud
		// here reaches category 16.
		assertEquals(1, scene.generalTracker.getNumberOfCloudsInCategory(2));
		assertEquals(2, scene.generalTracker.getNumberOfCloudsInCategory(8));
		assertEquals(0, scene.generalTracker.getNumberOfCloudsInCategory(16));
		scene.removeCloud(rain, true);
		// Removing the size-9 cloud lowers the count, so the tracker follows removals as well as
		// additions.
		assertEquals(1, scene.generalTracker.getNumberOfCloudsInCategory(8));
	}

	@Test
	public void theSnowTreesOfTheWinterPastureAreCounted() {
		PastureScene scene = Pasture.create();
		TextureWatch.getInstance().load(5);
		TextureWatch.getInstance().load(19);
		setField(scene, "mScenario", 14);
		// The scenario is set both on the scene and in the level info before the tracker and the
		// trees are made.
		scene.levelControl.getInfo().scenario = 14;
		scene.generalTracker = new GeneralTracker(scene);
		// seeds 0 to 2 make snow trees, 3 a snowman, 5 a Christmas tree
		for (int seed = 0; seed < 6; seed++) {
			PropSprite sprite = new PropSprite(scene);
			// The trees stand 100 points apart starting at x 60, so none of the six overlap; only
			// the three snow trees may count.
			sprite.spawnAt(60 + 100 * seed, 60, scene.getMapGenerator().createPropTree(sprite, seed));
			scene.addProp(sprite);
		}

		assertEquals(3, scene.generalTracker.getSnowTreeCount());
	}
}
