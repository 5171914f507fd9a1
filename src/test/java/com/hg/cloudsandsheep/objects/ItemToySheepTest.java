/*
 * Checks the toy sheep. Its love area must be found by ground collision queries 80 units away,
 * where the toy itself is not, and must vanish when the toy despawns. The sheep that first
 * collides with the toy while kissing it must hold the toy until its state changes, after which
 * another kissing sheep may take it over.
 */
package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The toy's love area draws the sheep; the sheep that kisses the toy has it to itself. */
@RunWith(RobolectricTestRunner.class)
public class ItemToySheepTest {

	/**
	 * The sheep is placed 10 right of the toy, its mind is pointed at the toy, and it is put in
	 * state 16, which these tests treat as kissing.
	 */
	private static Sheep kissing(ItemHost pasture, ItemToySheep toy) {
		Sheep sheep = MachineHost.sheepAt(pasture, 210, 40);
		sheep.getMind().mToySheep = toy;
		ReflectionHelpers.setField(sheep, "mState", 16);
		return sheep;
	}

	@Test
	public void theLoveAreaReachesTheSheepAroundTheToyAndLeavesWithIt() {
		ItemHost pasture = new ItemHost();
		ItemToySheep toy = new ItemToySheep(pasture.graphics);
		ItemSprite sprite = pasture.spawn(200, 40, toy);

		// The query at x = 280 lies 80 right of the toy in the props layer. There it reaches the
		// love area but not the sprite.
		ArrayList<ICollisionObject> near = pasture.scene.collisionCheckerGround.externalCollision(
				280, 40, 20, 1, PastureScene.LAYER_PROPS);
		assertTrue(near.contains(toy.mLoveArea));
		assertFalse("the toy itself is not that far", near.contains(sprite));
		// The love area stands for the toy's sprite when something collides with it.
		assertSame(sprite, toy.mLoveArea.getObject());

		sprite.despawn();
		// After the despawn, one second of frames removes the love area from the ground checker.
		ItemHost.run(sprite, 1);
		assertFalse(pasture.scene.collisionCheckerGround.externalCollision(
				280, 40, 20, 1, PastureScene.LAYER_PROPS).contains(toy.mLoveArea));
	}

	@Test
	public void theSheepThatKissesTheToyHasItUntilTheKissIsOver() {
		ItemHost pasture = new ItemHost();
		ItemToySheep toy = new ItemToySheep(pasture.graphics);
		ItemSprite sprite = pasture.spawn(200, 40, toy);
		Sheep first = kissing(pasture, toy);
		Sheep second = kissing(pasture, toy);
		// Being made with the toy in mind is not enough: no sheep has collided yet.
		assertFalse(toy.isInUse());

		sprite.onCollide(first);
		// The first sheep to collide takes the toy, and the second collision changes nothing.
		sprite.onCollide(second);
		assertTrue(toy.isInUse());
		assertSame(first, toy.getInteractor());

		// Taking the first sheep out of state 16 ends its hold without any call on the toy, so the
		// second sheep's next collision takes the toy.
		ReflectionHelpers.setField(first, "mState", 1);
		assertFalse("the kiss is over", toy.isInUse());
		sprite.onCollide(second);
		assertSame(second, toy.getInteractor());
	}
}
