/*
 * Checks the fireworks and their rockets, which go through the scene's GeneralTracker. The first
 * test lights the battery with a tap, waits for three launches, then flies the first rocket by
 * hand up to its burst at a cloud and on until it is gone. The second test sets the battery off
 * with a lightning strike, which needs no fuse.
 */
package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.GeneralTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The fireworks launch their rockets when lit; the rockets burst at the clouds and are retired. */
@RunWith(RobolectricTestRunner.class)
public class ItemFireworksTest {

	@Test
	public void aTapLightsTheFireworksWhoseRocketsBurstAmongTheCloudsAndAreRetired() {
		ItemHost pasture = new ItemHost();
		// The rocket list fetched next is the tracker's live list. Later asserts therefore see
		// rockets as they are added and removed.
		pasture.scene.generalTracker = new GeneralTracker(pasture.scene);
		ArrayList<Rocket> rockets = pasture.scene.generalTracker.getRocketList();
		ItemFireworks fireworks = new ItemFireworks(pasture.scene, pasture.graphics);
		ItemSprite sprite = pasture.spawn(200, 40, fireworks);
		// a cloud above the fireworks
		Cloud cloud = new Cloud(pasture.scene, null);
		// The cloud shares the fireworks' x and is registered with the sky checker as just
		// spawned, so a rocket rising there can find it.
		cloud.mWorldPosition.set(200, 40);
		pasture.scene.collisionCheckerSky.positionUpdate(cloud, CollisionChecker.JUST_SPAWNED, 0);

		// Two seconds of frames without a tap must launch nothing.
		ItemHost.run(sprite, 2);
		assertTrue("waits to be lit", rockets.isEmpty());
		MachineHost.tap(sprite);
		// The fuse burns before the first launch, and each later rocket follows LAUNCH_INTERVAL
		// after the one before. FUSE_DURATION plus two intervals therefore covers exactly three
		// rockets.
		ItemHost.run(sprite, ItemFireworks.FUSE_DURATION + 2 * ItemFireworks.LAUNCH_INTERVAL);
		assertEquals(3, rockets.size());
		assertTrue("the empty battery leaves", sprite.isShrinking());

		Rocket first = rockets.get(0);
		assertSame(pasture.scene, first.parent());
		float sky = pasture.scene.getSkyScreenOffsetY();
		// The loop steps for the time the rocket needs to climb the sky offset at FLIGHT_SPEED,
		// plus a tenth of a second to spare.
		for (float t = 0; t < sky / Rocket.FLIGHT_SPEED + 0.1f; t += 1 / 60f) {
			first.update(1 / 60f);
		}
		assertTrue(first.isExploding());
		// The rocket was launched from x = 200 and ends at exactly 170, a drift of 30 to the left.
		assertEquals("drifted to the left", 170, first.mWorldPosition.x, 0);
		// The burst happens a sky offset above the launcher's screen height, within one unit.
		assertEquals(sprite.mScreenPosition.y + sky, first.getScreenPosition().y, 1);
		assertEquals("the burst reached the cloud", Arrays.asList(82), pasture.challenges.successes);
		// After its explosion the rocket removes itself from the tracker's list and from the
		// scene, leaving two rockets.
		for (float t = 0; t < Rocket.EXPLOSION_DURATION + 0.1f; t += 1 / 60f) {
			first.update(1 / 60f);
		}
		assertEquals(2, rockets.size());
		assertFalse(rockets.contains(first));
		assertNull(first.parent());
	}

	@Test
	public void lightningSetsTheRocketsOffAtOnce() {
		ItemHost pasture = new ItemHost();
		pasture.scene.generalTracker = new GeneralTracker(pasture.scene);
		ItemFireworks fireworks = new ItemFireworks(pasture.scene, pasture.graphics);
		ItemSprite sprite = pasture.spawn(200, 40, fireworks);

		// A strike skips the fuse: a single frame is enough for one rocket and one success note.
		sprite.strikeByLightning(1, 10, 1);
		sprite.update(1 / 60f);

		assertEquals(1, pasture.scene.generalTracker.getRocketList().size());
		assertEquals(Arrays.asList(81), pasture.challenges.successes);
	}
}
