/*
 * Checks camera scrolling, first through a swipe over a running game, then on a 480 by 320 scene
 * over a 1000 wide pasture. The tests call the scene's touch, accelerometer and update steps
 * themselves, one 1/60 s frame at a time, in the order the scene runs them. They check screen
 * positions through worldToScene.
 */
package com.hg.cloudsandsheep.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.UI.UIAcceleration;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.objects.Cloud;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.SignProp;
import com.hg.cloudsandsheep.scenes.BarePasture;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Job 22, scrolling the pasture: a swipe over the running game's pasture; then, as PastureScene
 * drives the camera on a bare pasture of 1000 under a 480 points wide screen, at the screen's
 * edges (touchScrollMove and the scene's updateTouchImplications), by tilt (the scene's
 * accelerometer and updateAccel) and with depth.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerCameraTest {

	/**
	 * One frame at sixty frames a second.
	 */
	private static final float FRAME = 1 / 60f;

	private final PastureScene scene = BarePasture.make(480, 320, 1000);
	private final CGGeometry.CGPoint screen = new CGGeometry.CGPoint();

	/** The screen x of a world point at the front of the pasture. */
	private float screenX(float worldX) {
		// World y 0 is the front of the pasture; the shared point is overwritten on every call.
		scene.camera.worldToScene(worldX, 0, screen);
		return screen.x;
	}

	@Test
	public void aSwipeLeftOverTheSkyPansThePastureWithTheFinger() {
		Host host = Host.start();
		PastureScene pasture = host.play();
		// the welcome sign's post stands still on the pasture; the clouds go, so that the finger
		// finds none on its way
		PropSprite post = null;
		// The list is copied because removeCloud changes the pasture's objects while the loop is
		// still going over them.
		for (IPastureObject o : new ArrayList<IPastureObject>(pasture.getPastureObjects())) {
			if (o instanceof PropSprite && ((PropSprite) o).prop instanceof SignProp) {
				post = (PropSprite) o;
			} else if (o instanceof Cloud) {
				pasture.removeCloud((Cloud) o, true);
			}
		}
		// The post's screen x before the swipe, as the reference for how far the view moved.
		float x = post.getScreenPosition().x;

		// from the empty sky, clear of the HUD and the quick slots
		host.drag(300, 60, 100, 60, 0.5);
		host.frames(0.2);
		// the first level is a screen wide: it pans as far as the border beyond its end
		assertTrue(post.getScreenPosition().x < x - 40);
	}

	@Test
	public void aFingerRestingAtTheRightEdgeScrollsUntilItLeaves() {
		// x 470 lies within 10 of the right edge of the 480 wide screen.
		CGGeometry.CGPoint edge = CGGeometry.CGPointMake(470, 100);
		scene.touchScrollMove(edge, false);
		for (int i = 0; i < 10; i++) {
			// no more moves: the finger rests in the edge zone
			BarePasture.step(scene, "updateTouchImplications", FRAME);
			scene.camera.update(FRAME, 0);
		}
		// How far the world point at 300 moved to the left on screen; ten frames of resting must
		// move it more than 200.
		float scrolled = 300 - screenX(300);
		assertTrue(scrolled > 200);

		scene.touchScrollEnd();
		BarePasture.step(scene, "updateTouchImplications", FRAME);
		scene.camera.update(FRAME, 0);
		// Once the finger leaves and one more frame has passed, update returns false.
		assertFalse(scene.camera.update(FRAME, 0));

		// never past the pasture's end and the border beyond it
		for (int i = 0; i < 60; i++) {
			scene.touchScrollMove(edge, false);
			BarePasture.step(scene, "updateTouchImplications", FRAME);
			scene.camera.update(FRAME, 0);
		}
		// The pasture's end at 1000 stops at screen x 420, so at most 60 points of border show
		// beyond it.
		assertEquals(480 - 60, screenX(1000), 0.01f);
	}

	@Test
	public void tiltingTheDeviceScrollsThePasture() {
		UIAcceleration flat = new UIAcceleration();
		flat.z = 9.8f;
		UIAcceleration tilted = new UIAcceleration();
		tilted.x = 9.8f * (float) Math.sin(0.3);
		tilted.z = 9.8f * (float) Math.cos(0.3);
		// The flat reading comes first, then the tilt of 0.3 radians, whose x component is 9.8
		// times sin 0.3.
		scene.accelerometer(null, flat);
		scene.accelerometer(null, tilted);
		for (int i = 0; i < 60; i++) {
			scene.updateAccel(FRAME);
			// One second of frames; the scene's horizontal tilt value is fed into the camera each
			// frame.
			scene.camera.update(FRAME, scene.accelCameraHorizontal);
		}
		assertTrue(screenX(300) < 290);
	}

	@Test
	public void farThingsMoveLessAndTheViewIsStoredWithThePasture() throws IOException {
		PlayerCamera camera = scene.camera;
		float back = scene.getPastureHeight();
		CGGeometry.CGPoint world = new CGGeometry.CGPoint();
		// A scene point at the back, turned into the world and back again, must land on the same
		// x.
		camera.sceneToWorld(100, back, world);
		camera.worldToScene(world, screen);
		assertEquals(100, screen.x, 0.01f);

		camera.worldToScene(600, back, screen);
		float before = screen.x;
		camera.scrollCommand(100);
		camera.update(FRAME, 0);
		camera.worldToScene(600, back, screen);
		// At the back, a scroll of 100 moves a point by 100 times that depth's parallax factor.
		assertEquals(100 * camera.getParallaxFactorAt(back), before - screen.x, 0.01f);
		assertTrue(camera.getParallaxFactorAt(back) < 0.8f);
		// The factor falls with depth: below 0.8 at the back and below 0.6 at 2.5 times that
		// depth.
		assertTrue(camera.getParallaxFactorAt(2.5f * back) < 0.6f);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		camera.storeTo(new DataOutputStream(bytes));
		PlayerCamera loaded = new PlayerCamera(scene);
		loaded.restoreFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		loaded.worldToScene(600, back, screen);
		// A new camera restored from the stored bytes shows the scrolled view: the point sits
		// where the old camera put it after the scroll.
		assertEquals(before - 100 * camera.getParallaxFactorAt(back), screen.x, 0.01f);
	}
}
