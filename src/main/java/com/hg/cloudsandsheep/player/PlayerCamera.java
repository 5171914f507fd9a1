/*
 * Holds the world x at the screen's middle and moves it once per frame in update, from three
 * sources. The first is the scroll distance the touch commands accumulate. The second is the speed
 * a released scroll keeps, and the third is the device tilt. Every new position, including one
 * read from a save, goes through clamp, so the view never leaves the pasture plus its border. The
 * conversions between scene and world coordinates both use the current centre and the parallax
 * factor of the point's height. Converting a point and then converting it back returns the same
 * point.
 */
package com.hg.cloudsandsheep.player;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Camera of the pasture: converts between world and scene coordinates, scrolls on touch and
 * accelerometer commands and gives the parallax factor of a height.
 *
 * The view is a perspective one: a world point at depth y (0 at the front edge of the pasture)
 * lies at screen height y, and its distance from the camera's x is shrunk by the parallax factor
 * of y, which is 1 at the front, about 0.78 at the back edge of the pasture and smaller still for
 * the background rows behind it. So the farther something is, the less it moves when the camera
 * scrolls, just as sheep and clouds are drawn smaller the farther back they stand.
 */
public class PlayerCamera {

	/** Accelerometer tuning, copied from Settings: both scale the tilt scrolling. */
	public static float ACCEL_CONSTANT_SCALE = 1.0f;
	/**
	 * Static and public, so every camera shares whatever value was last set here.
	 */
	public static float ACCEL_FACTOR = 1.0f;

	/** Depth, in pasture heights, at which the parallax factor has fallen to one half. */
	private static final float PARALLAX_DEPTH = 3.5f;
	/** How far the view may pass the pasture's side edges, so that the level sign beyond the
	 * right edge can be seen. */
	private static final float BORDER = 60f;
	/** Share of the scroll speed a released scroll loses per second. */
	private static final float SCROLL_DAMPING = 4f;
	/** A released scroll slower than this stops. */
	private static final float SCROLL_SPEED_MIN = 5f;
	/** Scroll speed, in points a second, of one unit of tilt. */
	private static final float TILT_SPEED = 10f;

	private PastureScene mScene;

	/** World x at the middle of the screen. */
	private float mCenterX;
	/** Speed, in points a second, of the scroll carrying on after a release. */
	private float mSpeed = 0;
	/** Distance commanded since the last update. */
	private float mCommandedDistance = 0;
	/** Whether a finger or an edge scroll holds the camera. */
	private boolean mCommanded = false;

	public PlayerCamera(PastureScene scene) {
		mScene = scene;
		// a new camera stands at the start, the pasture's left edge at the screen's left
		mCenterX = clamp(mScene.getViewPortSize().width * 0.5f);
	}

	/** Keeps the centre inside the pasture, plus the border on each side. */
	private float clamp(float centerX) {
		float halfView = mScene.getViewPortSize().width * 0.5f;
		float min = halfView - BORDER;
		float max = mScene.getPastureWidth() - halfView + BORDER;
		// The view plus both borders is wider than the pasture, so min exceeds max and the view is
		// centred instead. For example, with a view 480 wide and a pasture 300 wide, min is 180
		// and max is 120, so the centre is 150.
		if (max < min) {
			return mScene.getPastureWidth() * 0.5f;
		}
		// With a view 480 wide and a pasture 1000 wide, the centre stays between 180 and 820.
		return Math.max(min, Math.min(centerX, max));
	}

	/**
	 * Moves the camera by the scroll commanded since the last call, by the scroll carrying on
	 * after a release and by the tilt of the device; returns whether it moved.
	 */
	public boolean update(float delta, float accelHorizontal) {
		float oldX = mCenterX;
		float x = mCenterX;

		if (mCommanded) {
			// the speed follows the commands, to carry on with it after the release
			if (delta > 0) {
				// Averages the old speed with this frame's commanded speed, which smooths jittery
				// finger moves. Starting from 0, a move of 10 points in 0.05 s gives (0 + 200) / 2
				// = 100. With delta 0 the speed is left unchanged, but the distance is still
				// applied.
				mSpeed = (mSpeed + mCommandedDistance / delta) * 0.5f;
			}
			x += mCommandedDistance;
		} else if (mSpeed != 0) {
			x += mSpeed * delta;
			// Capping the loss at 1 means a long frame can stop the scroll but never reverse it.
			// At delta 0.1 the speed loses 40%, so 100 becomes 60.
			mSpeed -= mSpeed * Math.min(1, SCROLL_DAMPING * delta);
			if (Math.abs(mSpeed) < SCROLL_SPEED_MIN) {
				mSpeed = 0;
			}
		}
		mCommandedDistance = 0;

		// Tilt adds to the move even while a finger holds the camera.
		x += accelHorizontal * ACCEL_FACTOR * ACCEL_CONSTANT_SCALE * TILT_SPEED * delta;

		mCenterX = clamp(x);
		// While commanded, the speed is kept at the edge, so a release there can still carry the
		// view away from it.
		if (mCenterX != x && !mCommanded) {
			// ran into the edge
			mSpeed = 0;
		}
		return mCenterX != oldX;
	}

	/**
	 * The parallax factor at world depth y: 1 at the front edge, falling with depth.
	 */
	public float getParallaxFactorAt(float height) {
		// Negative heights count as the front edge. At one pasture height the factor is 1 / (1 +
		// 1/3.5) ≈ 0.78, and at 3.5 pasture heights it is 0.5.
		return 1f / (1f + Math.max(0, height) / (PARALLAX_DEPTH * mScene.getPastureHeight()));
	}

	public void sceneToWorld(float x, float y, CGGeometry.CGPoint result) {
		float halfView = mScene.getViewPortSize().width * 0.5f;
		// Divides where worldToScene multiplies. With a factor of 0.5, a point 100 scene points
		// right of the middle lies 200 world units right of the centre.
		result.set(mCenterX + (x - halfView) / getParallaxFactorAt(y), y);
	}

	public void worldToScene(float x, float y, CGGeometry.CGPoint result) {
		float halfView = mScene.getViewPortSize().width * 0.5f;
		result.set(halfView + (x - mCenterX) * getParallaxFactorAt(y), y);
	}

	public void worldToScene(CGGeometry.CGPoint world, CGGeometry.CGPoint result) {
		worldToScene(world.x, world.y, result);
	}

	/**
	 * Scrolls the view by the given distance in screen points (positive to the right), from a
	 * finger or from the screen's edge; the camera holds to the commands until released.
	 */
	public void scrollCommand(float distance) {
		// Several moves within one frame add up. Update consumes the total and resets it.
		mCommandedDistance += distance;
		mCommanded = true;
	}

	/** The finger let go: the scroll carries on with its speed and slows down. */
	public void scrollCommandRelease() {
		mCommanded = false;
	}

	/** Stops any scrolling at once. */
	public void scrollCommandStop() {
		// This leaves mCommanded as it is, so a held finger keeps commanding the camera.
		mSpeed = 0;
		mCommandedDistance = 0;
	}

	public void storeTo(DataOutputStream out) throws IOException {
		// The whole saved state is one float, which restoreFrom reads back.
		out.writeFloat(mCenterX);
	}

	public void restoreFrom(DataInputStream in) throws IOException {
		// Clamped again because the viewport may differ from the one at saving time.
		mCenterX = clamp(in.readFloat());
	}
}
