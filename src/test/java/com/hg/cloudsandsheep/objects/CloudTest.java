/*
 * Plays a real pasture with the wind at zero and its own clouds removed, then drives the player's
 * finger through the Host. Two size-4 clouds are merged by a drag, and the result is dragged over
 * a sheep and held to rain. A size-8 cloud merged in makes a thundercloud, held until lightning
 * strikes, and the cloud is finally shaken until it splits. Helpers read clouds from the scene's
 * pasture objects and turn positions into touch points of the 480 by 320 screen.
 */
package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.Settings;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Job 24, in the running game: clouds merged by the finger, a rain cloud and a thundercloud held
 * over a sheep, and a cloud shaken apart.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

	private Host host;
	private PastureScene scene;
	/**
	 * Settings is one shared instance, so the wind is saved here and put back in tearDown for
	 * later tests.
	 */
	private float mWind = Settings.getInstance().pastureWindSpeed;

	@After
	public void tearDown() {
		Settings.getInstance().pastureWindSpeed = mWind;
	}

	private ArrayList<Cloud> clouds() {
		ArrayList<Cloud> clouds = new ArrayList<Cloud>();
		for (IPastureObject o : scene.getPastureObjects()) {
			if (o instanceof Cloud) {
				clouds.add((Cloud) o);
			}
		}
		return clouds;
	}

	/** The biggest cloud; the pasture adds small ones now and then. */
	private Cloud biggest() {
		Cloud biggest = null;
		for (Cloud cloud : clouds()) {
			if (biggest == null || cloud.getSize() > biggest.getSize()) {
				biggest = cloud;
			}
		}
		return biggest;
	}

	/** A cloud of the size over a point of the pasture. */
	private Cloud cloud(float x, float y, int size) {
		Cloud cloud = new Cloud(scene, new CloudGraphics());
		scene.addCloud(cloud, x, y, size, true);
		return cloud;
	}

	/** The middle of a cloud on the screen, in screen points. */
	private CGGeometry.CGPoint middle(Cloud cloud) {
		CGGeometry.CGPoint p = cloud.convertToWorldSpace(CGGeometry.CGPointMake(
				cloud.contentSize().width * 0.5f, cloud.contentSize().height * 0.5f));
		// cocos2d counts y from the bottom and touches count it from the top; 320 is the screen
		// height.
		p.y = 320 - p.y;
		return p;
	}

	/** One cloud dragged slowly onto the other, until they are one (which glides on slowly). */
	private void merge(Cloud dragged, Cloud onto) {
		CGGeometry.CGPoint from = middle(dragged);
		CGGeometry.CGPoint to = middle(onto);
		host.drag(from.x, from.y, to.x, to.y, 2);
		// 0.3 seconds of frames after the drag let the merged cloud glide on before biggest()
		// looks for it.
		host.frames(0.3);
	}

	/**
	 * The cloud, dragged slowly till it is over the sheep nearest to it, of those clear of the
	 * screen's edges (sheep walk); returns the sheep. A cloud is as deep in the sky as the ground
	 * under it: its height over the ground is the sky's offset.
	 */
	private Sheep overNearestSheep(Cloud cloud) {
		Sheep nearest = null;
		float distance = Float.MAX_VALUE;
		for (Sheep sheep : scene.getSheepList()) {
			float dx = sheep.getWorldPosition().x - cloud.getWorldPosition().x;
			float dy = sheep.getWorldPosition().y - cloud.getWorldPosition().y;
			float x = sheep.getScreenPosition().x;
			// Only sheep more than 20 points from either side of the 480-point screen count.
			// Distances are compared squared, in world units.
			if (x > 20 && x < 460 && dx * dx + dy * dy < distance) {
				nearest = sheep;
				distance = dx * dx + dy * dy;
			}
		}
		// dragged again while it lags behind the finger or glides on
		float dx, dy;
		// Up to four more drags, until the squared distance is at most 400, that is 20 points.
		for (int i = 0; i < 4 && distance > 20 * 20; i++) {
			CGGeometry.CGPoint m = middle(cloud);
			// x is taken on the screen, where the drag moves. y comes from world positions, since
			// a cloud's depth in the sky matches the ground under it.
			dx = nearest.getScreenPosition().x - cloud.getScreenPosition().x;
			dy = nearest.getWorldPosition().y - cloud.getWorldPosition().y;
			host.drag(m.x, m.y, m.x + dx, m.y - dy, 1);
			host.frames(0.3);
			dx = nearest.getWorldPosition().x - cloud.getWorldPosition().x;
			dy = nearest.getWorldPosition().y - cloud.getWorldPosition().y;
			distance = dx * dx + dy * dy;
		}
		return nearest;
	}

	@Test
	public void mergedCloudsRainOnASheepHeldOverItAndStrikeItWithLightningAndAShakeSplitsThem() {
		host = Host.start();
		// a calm day, as the debug menu sets it: the clouds stay where the finger leaves them
		Settings.getInstance().pastureWindSpeed = 0;
		scene = host.play();
		// The pasture's own clouds are removed so only the test's clouds take part in the merges.
		for (Cloud cloud : clouds()) {
			scene.removeCloud(cloud, true);
		}
		// as the merge clouds sign and the thirsty sheep sign grant
		scene.flockPermissions.setMaxCloudSizeByPlayer(16);

		// two small clouds; new clouds merge only after a while
		Cloud cloud = cloud(150, 50, 4);
		Cloud other = cloud(300, 50, 4);
		host.frames(2.6);
		merge(other, cloud);
		cloud = biggest();
		assertEquals(8, cloud.getSizeCategory());

		// held over a sheep, the rain cloud rains on it, for three times the time it was held
		Sheep sheep = overNearestSheep(cloud);
		CGGeometry.CGPoint m = middle(cloud);
		// Held for 1.5 seconds; up to 200 frames follow for the sheep to become drenched.
		host.hold(m.x, m.y, 1.5);
		for (int i = 0; i < 200 && !sheep.isDrenched(); i++) {
			host.frame();
		}
		assertTrue(sheep.isDrenched());

		// merged with another rain cloud, it is a thundercloud; held over a sheep, it strikes it
		other = cloud(cloud.getWorldPosition().x < 240 ? 380 : 100, 50, 8);
		host.frames(2.6);
		merge(other, cloud);
		cloud = biggest();
		// Two clouds of size 8 make 16, the thundercloud category.
		assertEquals(16, cloud.getSizeCategory());
		// (once more, if the sheep walked off before the flash)
		boolean struck = false;
		for (int tries = 0; tries < 3 && !struck; tries++) {
			sheep = overNearestSheep(cloud);
			m = middle(cloud);
			// A shorter hold than for rain; each try frames up to 150 times for the strike.
			host.hold(m.x, m.y, 0.5);
			for (int i = 0; i < 150 && !struck; i++) {
				host.frame();
				struck = sheep.isStruckByLightning();
			}
		}
		assertTrue(struck);

		// shaken left and right, it splits
		host.frames(1);
		m = middle(cloud);
		long down = SystemClock.uptimeMillis();
		host.touch(MotionEvent.ACTION_DOWN, m.x, m.y, down);
		host.frame();
		float x = m.x;
		// Seven moves of 25 points turn direction three times and end 25 points right of the
		// start; each move gets its own frame.
		for (float step : new float[] { 25, 25, -25, -25, 25, 25, -25 }) {
			x += step;
			host.touch(MotionEvent.ACTION_MOVE, x, m.y, down);
			host.frame();
		}
		host.touch(MotionEvent.ACTION_UP, x, m.y, down);
		host.frame();
		// Any category below 16 shows that the thundercloud came apart.
		assertTrue(cloud.getSizeCategory() < 16);
	}
}
