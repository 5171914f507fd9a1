package com.hg.cloudsandsheep.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.UI.UIAcceleration;
import com.hg.android.cocos2d.support.UITouch;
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

/**
 * Job 22, scrolling the pasture, as PastureScene drives the camera: by finger (ccTouchMoved sends
 * the finger's moves, the release lets the scroll run out), at the screen's edges (touchScrollMove
 * and the scene's updateTouchImplications) and by tilt (the scene's accelerometer and updateAccel).
 * A 480 points wide screen over a pasture of 1000.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerCameraTest {

	private static final float FRAME = 1 / 60f;

	private final PastureScene scene = BarePasture.make(480, 320, 1000);
	private final CGGeometry.CGPoint screen = new CGGeometry.CGPoint();

	/** The screen x of a world point at the front of the pasture. */
	private float screenX(float worldX) {
		scene.camera.worldToScene(worldX, 0, screen);
		return screen.x;
	}

	@Test
	public void aSwipeLeftPansThePastureWithTheFingerAndRunsOutAfterTheRelease() {
		assertEquals(300, screenX(300), 0.01f);
		for (int i = 0; i < 10; i++) {
			// the finger moves 10 points to the left in each frame
			scene.camera.scrollCommand(10);
			assertTrue(scene.camera.update(FRAME, 0));
		}
		assertEquals(200, screenX(300), 0.01f);

		scene.ccTouchEnded(new UITouch());
		scene.camera.update(FRAME, 0);
		float afterRelease = screenX(300);
		assertTrue(afterRelease < 200);
		for (int i = 0; i < 120; i++) {
			scene.camera.update(FRAME, 0);
		}
		assertFalse(scene.camera.update(FRAME, 0));
		assertTrue(screenX(300) < afterRelease - 10);
	}

	@Test
	public void aFingerRestingAtTheRightEdgeScrollsUntilItLeaves() {
		CGGeometry.CGPoint edge = CGGeometry.CGPointMake(470, 100);
		scene.touchScrollMove(edge, false);
		for (int i = 0; i < 10; i++) {
			// no more moves: the finger rests in the edge zone
			BarePasture.step(scene, "updateTouchImplications", FRAME);
			scene.camera.update(FRAME, 0);
		}
		float scrolled = 300 - screenX(300);
		assertTrue(scrolled > 200);

		scene.touchScrollEnd();
		BarePasture.step(scene, "updateTouchImplications", FRAME);
		scene.camera.update(FRAME, 0);
		assertFalse(scene.camera.update(FRAME, 0));

		// never past the pasture's end and the border beyond it
		for (int i = 0; i < 60; i++) {
			scene.touchScrollMove(edge, false);
			BarePasture.step(scene, "updateTouchImplications", FRAME);
			scene.camera.update(FRAME, 0);
		}
		assertEquals(480 - 60, screenX(1000), 0.01f);
	}

	@Test
	public void tiltingTheDeviceScrollsThePasture() {
		UIAcceleration flat = new UIAcceleration();
		flat.z = 9.8f;
		UIAcceleration tilted = new UIAcceleration();
		tilted.x = 9.8f * (float) Math.sin(0.3);
		tilted.z = 9.8f * (float) Math.cos(0.3);
		scene.accelerometer(null, flat);
		scene.accelerometer(null, tilted);
		for (int i = 0; i < 60; i++) {
			scene.updateAccel(FRAME);
			scene.camera.update(FRAME, scene.accelCameraHorizontal);
		}
		assertTrue(screenX(300) < 290);
	}

	@Test
	public void farThingsMoveLessAndTheViewIsStoredWithThePasture() throws IOException {
		PlayerCamera camera = scene.camera;
		float back = scene.getPastureHeight();
		CGGeometry.CGPoint world = new CGGeometry.CGPoint();
		camera.sceneToWorld(100, back, world);
		camera.worldToScene(world, screen);
		assertEquals(100, screen.x, 0.01f);

		camera.worldToScene(600, back, screen);
		float before = screen.x;
		camera.scrollCommand(100);
		camera.update(FRAME, 0);
		camera.worldToScene(600, back, screen);
		assertEquals(100 * camera.getParallaxFactorAt(back), before - screen.x, 0.01f);
		assertTrue(camera.getParallaxFactorAt(back) < 0.8f);
		assertTrue(camera.getParallaxFactorAt(2.5f * back) < 0.6f);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		camera.storeTo(new DataOutputStream(bytes));
		PlayerCamera loaded = new PlayerCamera(scene);
		loaded.restoreFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		loaded.worldToScene(600, back, screen);
		assertEquals(before - 100 * camera.getParallaxFactorAt(back), screen.x, 0.01f);
	}
}
