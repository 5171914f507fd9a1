/*
 * Exercises CollisionChecker on a bare 480 by 320 pasture that is 1000 points wide. It places Body
 * discs on the ground grid, with 120-point chunks and separate sheep and props layers, and on the
 * sky grid, with 168-point chunks. The tests cover chunk bookkeeping as objects move and leave,
 * area queries that reach by radius with a depth factor, the pairwise collision pass, and the
 * search for the longest free stretch of sky.
 */
package com.hg.cloudsandsheep.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

/** The pasture's collision grids: chunks, area queries, collisions and free room for clouds. */
@RunWith(RobolectricTestRunner.class)
public class CollisionCheckerTest {

	/**
	 * Each test gets its own bare pasture, so bodies never carry over from one test to another.
	 */
	private final PastureScene scene = BarePasture.make(480, 320, 1000);

	@Test
	public void objectsSitInTheChunkOfTheirCentreAndMoveWithIt() {
		CollisionChecker ground = scene.collisionCheckerGround;
		Body sheep = new Body(0, 0, 20).at(ground, 130, 50, PastureScene.LAYER_SHEEP);
		Body prop = new Body(0, 0, 20).at(ground, 10, 50, PastureScene.LAYER_PROPS);

		// chunk 1 is the pasture's first 120 points, chunk 0 lies left of it
		assertEquals(1, ground.getChunkId(0));
		assertEquals(0, ground.getChunkId(-1));
		assertEquals(Arrays.asList(sheep), ground.getChunkFor(121, 0).get(0));
		assertEquals(Arrays.asList(prop), ground.getChunkFor(121, -1).get(1));

		sheep.at(ground, 250, 50, PastureScene.LAYER_SHEEP);
		// Moving the sheep empties its old chunk and files it in the new one.
		assertTrue(ground.getChunkFor(130, 0).get(0).isEmpty());
		assertEquals(Arrays.asList(sheep), ground.getChunkFor(250, 0).get(0));

		ground.remove(sheep, sheep.info, PastureScene.LAYER_SHEEP);
		assertTrue(ground.getChunkFor(250, 0).get(0).isEmpty());

		// a new level brings a new grid: an old handle counts as none
		scene.collisionCheckerGround = new CollisionChecker(scene, 120.00001f, 2);
		prop.at(scene.collisionCheckerGround, 10, 50, PastureScene.LAYER_PROPS);
		assertEquals(Arrays.asList(prop), scene.collisionCheckerGround.getChunkFor(10, 0).get(1));
	}

	@Test
	public void areasReachObjectsByTheirRadiusAndAreShallowerByTheFactor() {
		CollisionChecker ground = scene.collisionCheckerGround;
		// Queries are made at (500, 50): beside is 60 away with radius 20, so it is reached from a
		// query radius of 40 upward, while behind, 25 deeper with radius 5, is already in reach at
		// 39.5.
		Body beside = new Body(0, 0, 20).at(ground, 560, 50, 0);  // 60 away: 40 + 20
		Body behind = new Body(0, 0, 5).at(ground, 500, 75, 0);   // 25 deeper
		Body far = new Body(0, 0, 20).at(ground, 700, 50, 0);

		assertEquals(new HashSet<Object>(Arrays.asList(behind)),
				new HashSet<Object>(ground.externalCollision(500, 50, 39.5f, 1, 0)));
		assertEquals(new HashSet<Object>(Arrays.asList(beside, behind)),
				new HashSet<Object>(ground.externalCollision(500, 50, 40.5f, 1, 0)));
		// depth counts twice: 25 deep is 50 away
		assertTrue(ground.externalCollision(500, 50, 40, 2, 0).isEmpty());
		// None of these bodies is on layer 1.
		assertTrue(ground.externalCollision(500, 50, 40.5f, 1, 1).isEmpty());
		assertTrue(!ground.externalCollision(500, 50, 40.5f, 1, 0).contains(far));
	}

	@Test
	public void touchingObjectsMeetOnceEvenAcrossChunksAndPropsMeetOnlyMovers() {
		CollisionChecker ground = scene.collisionCheckerGround;
		// a at x 110 lies in chunk 1 and b at x 130 in chunk 2, 20 apart, so the pass must find a
		// pair that crosses chunks, and find it only once.
		Body a = new Body(0, 0, 20).at(ground, 110, 50, PastureScene.LAYER_SHEEP);
		Body b = new Body(0, 0, 20).at(ground, 130, 50, PastureScene.LAYER_SHEEP);  // next chunk
		Body stone = new Body(0, 0, 20).at(ground, 140, 70, PastureScene.LAYER_PROPS);
		Body bush = new Body(0, 0, 20).at(ground, 150, 70, PastureScene.LAYER_PROPS);
		Body away = new Body(0, 0, 20).at(ground, 400, 50, PastureScene.LAYER_SHEEP);

		ground.checkCollisions();

		// a meets b (20 apart) and stone (about 36 apart) but not bush (about 45 apart, against a
		// radius sum of 40); stone and bush are 10 apart, but two props never meet.
		assertEquals(Arrays.asList(b, stone), a.touched);
		assertEquals(new HashSet<Object>(Arrays.asList(a, stone, bush)), new HashSet<Object>(b.touched));
		// The size check catches a pair reported twice, which the set comparison would hide.
		assertEquals(3, b.touched.size());
		assertEquals(new HashSet<Object>(Arrays.asList(a, b)), new HashSet<Object>(stone.touched));
		assertEquals(Arrays.asList(b), bush.touched);
		assertTrue(away.touched.isEmpty());
	}

	@Test
	public void aSmallCloudGoesToTheMiddleOfTheLongestStretchOfFreeSky() {
		CollisionChecker sky = scene.collisionCheckerSky;
		// 1000 points of pasture make 6 chunks of 168; clouds in chunks 1 and 5
		new Body(0, 0, 50).at(sky, 100, 30, 0);
		new Body(0, 0, 50).at(sky, 700, 30, 0);

		// chunks 2 to 4 are free: x 168 to 672, the middle at position 3.5
		float slot = sky.getBestFreeChunkId(2, 0);
		assertEquals(3.5f, slot, 0);
		assertEquals(420f, (slot - 1) * sky.getWorldChunkWidth(), 0.01f);
		// No four chunks in a row are free, so the call returns -1.
		assertEquals(-1f, sky.getBestFreeChunkId(4, 0), 0);
	}
}
