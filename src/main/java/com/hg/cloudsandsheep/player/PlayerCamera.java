package com.hg.cloudsandsheep.player;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Camera of the pasture: converts between world and scene coordinates, scrolls on touch and
 * accelerometer commands and gives the parallax factor of a height.
 */
public class PlayerCamera {

	/** Accelerometer tuning, copied from Settings. */
	public static float ACCEL_CONSTANT_SCALE = 1.0f;
	public static float ACCEL_FACTOR = 1.0f;

	private PastureScene mScene;

	public PlayerCamera(PastureScene scene) {
		mScene = scene;
	}

	/**
	 * Moves the camera; returns whether it moved.
	 */
	public boolean update(float delta, float accelHorizontal) {
		throw new UnsupportedOperationException("gap");
	}

	public float getParallaxFactorAt(float height) {
		throw new UnsupportedOperationException("gap");
	}

	public void sceneToWorld(float x, float y, CGGeometry.CGPoint result) {
		throw new UnsupportedOperationException("gap");
	}

	public void worldToScene(float x, float y, CGGeometry.CGPoint result) {
		throw new UnsupportedOperationException("gap");
	}

	public void worldToScene(CGGeometry.CGPoint world, CGGeometry.CGPoint result) {
		throw new UnsupportedOperationException("gap");
	}

	public void scrollCommand(float distance) {
		throw new UnsupportedOperationException("gap");
	}

	public void scrollCommandRelease() {
		throw new UnsupportedOperationException("gap");
	}

	public void scrollCommandStop() {
		throw new UnsupportedOperationException("gap");
	}

	public void storeTo(DataOutputStream out) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	public void restoreFrom(DataInputStream in) throws IOException {
		throw new UnsupportedOperationException("gap");
	}
}
