/*
 * Starts the game through Host with the strong vibration level already saved in the options, plays
 * a pasture and reads each effect's pattern from Robolectric's vibrator shadow. holdNewCloud
 * empties the sky and holds a single new cloud under a finger for a second. clearOfSheep picks an
 * x with no sheep within 100 world units.
 */
package com.hg.cloudsandsheep.hapticlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.Arrays;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.objects.Cloud;
import com.hg.cloudsandsheep.objects.CloudGraphics;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

/** Job 38: the items and the clouds of the pasture buzz at the vibration level of the options. */
@RunWith(RobolectricTestRunner.class)
public class HapticLayerTest {

	/** A cloud of that size put alone into the sky over the point and held by a finger for a second. */
	private static void holdNewCloud(Host host, PastureScene scene, int size, float x) {
		// The loop walks a copy, so removing clouds does not change the list it is iterating.
		for (IPastureObject o : new ArrayList<IPastureObject>(scene.getPastureObjects())) {
			if (o instanceof Cloud) {
				scene.removeCloud((Cloud) o, true);
			}
		}
		Cloud cloud = new Cloud(scene, new CloudGraphics());
		CGGeometry.CGPoint world = new CGGeometry.CGPoint();
		// The scene point x, 80 is converted to world coordinates, which addCloud takes.
		scene.camera.sceneToWorld(x, 80, world);
		scene.addCloud(cloud, world.x, world.y, size, true);
		// One frame places the cloud, so its screen position and size can be read.
		host.frame();
		CGGeometry.CGPoint at = cloud.getScreenPosition();
		// The hold point is the cloud's screen position raised by its on-screen height times its
		// touch anchor, with y flipped for top-origin touches.
		host.hold(at.x, 320 - at.y - cloud.getSizeOnScreen().height * cloud.getTouchAnchorY(), 1);
	}

	/** A point of the sky with no sheep under it, so that no sheep's own effect follows the flash. */
	private static float clearOfSheep(PastureScene scene) {
		CGGeometry.CGPoint world = new CGGeometry.CGPoint();
		// Scans scene x from 40 to 420 in steps of 20 at height 80, the line holdNewCloud uses.
		for (float x = 40; x < 440; x += 20) {
			scene.camera.sceneToWorld(x, 80, world);
			boolean clear = true;
			for (Sheep sheep : scene.getSheepList()) {
				float dx = sheep.getWorldPosition().x - world.x;
				float dy = sheep.getWorldPosition().y - world.y;
				// Squared distances are compared, so any sheep within 100 of the point rules it
				// out.
				clear &= dx * dx + dy * dy > 100 * 100;
			}
			if (clear) {
				return x;
			}
		}
		// When every point has a sheep near it, 360 is used anyway.
		return 360;
	}

	@Test
	public void theStrongLevelGivesItemsRainAndLightningTheirStrongEffects() {
		// the strong level, as the options dialog saved it in an earlier session
		RuntimeEnvironment.getApplication().getSharedPreferences(MainGroup.P_OPTIONS, Context.MODE_PRIVATE).edit()
				.putInt(MainGroup.P_VIBRATION_LEVEL, 2).commit();
		Host host = Host.start();
		PastureScene scene = host.play();
		ShadowVibrator vibrator = shadowOf((Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE));

		// flower seeds (as the love sign hands them out) strewn on the grass: an item's effect;
		// where the random props leave no room for a seed, they go back to the slot
		scene.flockPermissions.allowItem(12);
		scene.qBar.onChange();
		// In a vibrator pattern the first value is the wait and the second the time on, so this is
		// no wait and 50 on.
		long[] seedsEffect = { 0, 50 };
		// Tries x 200, 280 and 360 at height 260, stopping once the seed pattern has played.
		for (float x = 200; x < 440 && !Arrays.equals(seedsEffect, vibrator.getPattern()); x += 80) {
			// The seed slot's node is read again on each try.
			CCNode seeds = scene.qBar.getNode().children().get(3).children().get(0);
			CGGeometry.CGPoint slot = seeds.convertToWorldSpace(CGGeometry.CGPointMake(25, 30));
			host.drag(slot.x, 320 - slot.y, x, 260, 0.3);
		}
		assertArrayEquals(seedsEffect, vibrator.getPattern());

		// a rain cloud and a thundercloud, each held until it lets go
		holdNewCloud(host, scene, 8, 120);
		// The size-8 cloud gives a 120 pattern. The size-16 cloud, held clear of sheep, gives a
		// 400 pattern.
		assertArrayEquals(new long[] { 0, 120 }, vibrator.getPattern());
		holdNewCloud(host, scene, 16, clearOfSheep(scene));
		assertArrayEquals(new long[] { 0, 400 }, vibrator.getPattern());
	}
}
