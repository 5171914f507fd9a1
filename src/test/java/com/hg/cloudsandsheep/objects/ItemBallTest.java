/*
 * Runs an ItemBall on an ItemHost pasture by calling its sprite's update with fixed steps, without
 * the app's frames. A dropped ball must bounce lower each time and then roll to rest. The
 * pasture's left edge must send it back slower. A ball held and dragged by a finger must move with
 * the finger and be thrown at the drag's speed.
 */
package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ball: falling, bouncing, rolling, the pasture's edges and the player's throw. */
@RunWith(RobolectricTestRunner.class)
public class ItemBallTest {

	@Test
	public void aDroppedBallBouncesLowerEachTimeThenRollsToAStop() {
		ItemHost pasture = new ItemHost();
		ItemBall ball = new ItemBall(pasture.graphics);
		ball.setHeightOffset(100);
		ItemSprite sprite = pasture.spawn(100, 50, ball);
		ball.mSpeedX = 100;

		float apex = 100;
		boolean rising = false;
		int bounces = 0;
		// 600 steps of a sixtieth of a second, ten seconds in all.
		for (int i = 0; i < 600; i++) {
			float before = ball.mHeight;
			sprite.update(1 / 60f);
			// When the ball was rising and now falls, the height before this step was a peak. Each
			// peak must be below the one before, starting at the drop height of 100.
			if (rising && ball.mHeight < before) {
				assertTrue("bounce " + bounces + " lower", before < apex);
				apex = before;
				bounces++;
			}
			rising = ball.mHeight > before;
		}
		assertTrue(bounces >= 2);
		assertEquals(0, ball.mHeight, 0);
		assertEquals(0, ball.mSpeedX, 0);
		// Started at x 100 with speed 100, it must have rolled more than 20 points on before
		// stopping.
		assertTrue("rolled on", sprite.mWorldPosition.x > 120);
	}

	@Test
	public void thePastureEdgeThrowsTheBallBack() {
		ItemHost pasture = new ItemHost();
		ItemBall ball = new ItemBall(pasture.graphics);
		ItemSprite sprite = pasture.spawn(2, 50, ball);
		ball.mSpeedX = -300;

		// One step of a thirtieth of a second at -300 would take the ball from x 2 to x -8, past
		// the edge.
		sprite.update(1 / 30f);

		assertTrue(sprite.mWorldPosition.x > 0);
		// The ball must be sent back to the right, and slower than it came.
		assertTrue(ball.mSpeedX > 0 && ball.mSpeedX < 300);
	}

	@Test
	public void theBallTakenByAFingerIsThrownWithTheDrag() {
		ItemHost pasture = new ItemHost();
		ItemBall ball = new ItemBall(pasture.graphics);
		ItemSprite sprite = pasture.spawn(100, 50, ball);
		float x = sprite.mScreenPosition.x;
		float y = sprite.mScreenPosition.y + 10;
		// as the scene does: onTap while it looks for the best object, then again on the chosen one
		assertTrue(sprite.onTap(x, y));
		sprite.onTap(x, y);
		assertTrue(sprite.isHeld());

		for (int i = 0; i < 10; i++) {
			// Ten drags of 5 screen points, one per sixtieth of a second, make 300 points a second
			// on the screen.
			sprite.touchDragBy(5, 0);
			sprite.update(1 / 60f);
		}
		// the ball follows the finger, 50 points to the right on the screen
		assertEquals(x + 50, sprite.mScreenPosition.x, 0.1f);
		// moved is the world distance for those 50 screen points, so moved / 50 is world units per
		// screen point.
		float moved = sprite.mWorldPosition.x - 100;
		sprite.onRelease();
		sprite.update(1 / 60f);

		// thrown on at the finger's last speed in the world, 300 points a second on the screen
		assertEquals(moved / 50 * 300, ball.mSpeedX, 1);
		assertTrue(ball.mSpeedX > 300);
		assertEquals(0, ball.mSpeedY, 0);
		ItemHost.run(sprite, 0.2f);
		// At over 300 a second for 0.2 seconds, the ball must go more than 50 past where it was
		// let go.
		assertTrue(sprite.mWorldPosition.x > 100 + moved + 50);
	}
}
