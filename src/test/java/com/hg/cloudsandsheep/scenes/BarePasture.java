/*
 * Builds a PastureScene with only the world parts that collision and camera tests use, after
 * Host.cleanStart, and writes the scene's private sizes by reflection. step then runs one of the
 * scene's private per-frame methods on that scene. make must run first, because step and the grid
 * tests work on what it sets.
 */
package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.player.PlayerCamera;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

/**
 * A pasture with only its world laid out, as PastureScene.init lays it out (screen and world
 * sizes, collision grids, camera, shadow layer): for the tests of the world's parts while the
 * rest of the pasture cannot be made yet. The sizes are private to the scene, so they are set
 * as init sets them, by reflection. It is built on a clean start, as a launch would make it.
 */
public class BarePasture {

	public static PastureScene make(float screenWidth, float screenHeight, float worldWidth) {
		Host.cleanStart();
		PastureScene scene = new PastureScene();
		set(scene, "mScreenSize", CGGeometry.CGSizeMake(screenWidth, screenHeight));
		set(scene, "mWorldWidth", worldWidth);
		set(scene, "mWorldHeight", (screenHeight - PastureScene.SIZE_TOP_AD - PastureScene.SIZE_TOP_LIMIT
				- PastureScene.SIZE_MIDDLE_BORDER) * 0.5f);
		// The world height is half of the screen height left after the top ad, the top limit and
		// the middle border. The seeded Random makes every build give the same random choices.
		scene.random = new Random(1);
		// Ground chunks are 120.00001 points wide with two layers, sheep at 0 and props at 1,
		// while the sky uses 168-point chunks and one layer.
		scene.collisionCheckerGround = new CollisionChecker(scene, 120.00001f, 2);
		scene.collisionCheckerSky = new CollisionChecker(scene, 168.0f, 1);
		scene.camera = new PlayerCamera(scene);
		scene.shadowLayer = CCNode.node(CCLayer.class);
		return scene;
	}

	/** Runs one of the scene's own private steps, e.g. "updateTouchImplications". */
	public static void step(PastureScene scene, String method, float delta) {
		try {
			// Only a method that takes exactly one float is found; a missing method, or one that
			// throws, ends in IllegalStateException.
			Method m = PastureScene.class.getDeclaredMethod(method, float.class);
			m.setAccessible(true);
			m.invoke(scene, delta);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(PastureScene scene, String field, Object value) {
		try {
			// getDeclaredField looks only at PastureScene itself, not at its superclasses, so the
			// field must be declared there.
			Field f = PastureScene.class.getDeclaredField(field);
			f.setAccessible(true);
			f.set(scene, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
