/*
 * Checks the soccer scenario's field. Setting scenario 12 and calling the map generator's border
 * setup must place two goals and four corner flags. The goals are then fed one thrown ball and one
 * ball kicked by a sheep, the scored balls must be reset for kick-off, and a flag must turn with
 * the wind.
 */
package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Job 34: the soccer scenario's field, its goals and flags, and the goals it scores. */
@RunWith(RobolectricTestRunner.class)
public class ItemGoalTest {

	@Test
	public void theSoccerFieldHasTwoGoalsAndFourFlagsAndCountsTheBallsShotIn() {
		ItemHost pasture = new ItemHost();
		PastureScene scene = pasture.scene;
		// The scenario is written into the level info that ItemHost set up, before the border is
		// generated from it.
		scene.levelControl.getInfo().scenario = 12;
		scene.getMapGenerator().setupPropsBorder(7);

		ArrayList<ItemGoal> goals = pasture.items(ItemGoal.class);
		assertEquals(2, goals.size());
		assertEquals(4, pasture.items(ItemCornerFlag.class).size());
		ItemSprite right = goals.get(1).mSprite;
		// A negative horizontal scale mirrors the right goal so that its mouth faces the field.
		assertTrue("the right goal faces the field", right.scaleX() < 0);

		// a ball thrown into the left goal, then one kicked in by a sheep into the right one
		ItemBall thrown = new ItemBallSoccer(pasture.graphics);
		// At x = 15 the ball lies in the left goal. One frame of that goal's update is enough to
		// score it.
		ItemSprite ball = pasture.spawn(15, scene.getPastureHeight() / 3, thrown);
		goals.get(0).mSprite.update(1 / 60f);
		ItemBall kicked = new ItemBall(pasture.graphics);
		pasture.spawn(scene.getPastureWidth() - 10, scene.getPastureHeight() / 3 + 5, kicked);
		// The ball's last kicker is a sheep, so the right goal scores it as a sheep's kick.
		kicked.mLastKicker = pasture.sheep();
		right.update(1 / 60f);

		// Two goals give three notes here, and they must come in this exact order.
		assertEquals(Arrays.asList(63, 63, 64), pasture.challenges.successes);
		// A scored ball is put back at the middle of the pasture, raised to the kick-off height.
		assertEquals(scene.getPastureWidth() / 2, ball.mWorldPosition.x, 0);
		assertEquals(ItemBall.KICK_OFF_HEIGHT, thrown.mHeight, 0);

		// the flags blow with the wind
		scene.setWindSpeed(-5);
		ItemSprite flag = pasture.items(ItemCornerFlag.class).get(0).mSprite;
		flag.update(1 / 60f);
		assertTrue(flag.scaleX() < 0);
	}
}
