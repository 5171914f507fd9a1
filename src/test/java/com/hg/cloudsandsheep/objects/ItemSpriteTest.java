/*
 * Checks how ItemSprite saves, loads and despawns. A burnt-out ring of fire must come back,
 * through the scene's createProperInstance and read, still burnt out, at its old spot and in the
 * scene. A goal's record must be refused on reading. A despawned ball must shrink, stop colliding
 * at once, and leave the scene with its shadow about a second later.
 */
package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The item sprite's save, load and despawn. */
@RunWith(RobolectricTestRunner.class)
public class ItemSpriteTest {

	@Test
	public void aSavedItemComesBackWithItsStateButTheSoccerFieldIsNotSavedTwice() throws IOException {
		ItemHost pasture = new ItemHost();
		ItemRingOfFire ring = new ItemRingOfFire(pasture.graphics);
		ItemSprite sprite = pasture.spawn(200, 30, ring);
		// One second past BURN_DURATION makes sure the ring has burnt out.
		ItemHost.run(sprite, ItemRingOfFire.BURN_DURATION + 1);
		assertFalse("burnt out", ring.isBurning());
		ItemSprite goal = pasture.spawn(0, 20, new ItemGoal(pasture.scene, pasture.graphics, 0));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The ring's record comes first, so the same stream is later offered the goal's record.
		sprite.write(new DataOutputStream(bytes));
		goal.write(new DataOutputStream(bytes));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));

		// The save key picks which sprite class to build before its record is read.
		ItemSprite loaded = (ItemSprite) pasture.scene.createProperInstance(sprite.getSaveKey());
		assertTrue(loaded.read(in));
		assertTrue(loaded.gameItem instanceof ItemRingOfFire);
		assertFalse(((ItemRingOfFire) loaded.gameItem).isBurning());
		assertEquals(200, loaded.mWorldPosition.x, 0);
		assertEquals(30, loaded.mWorldPosition.y, 0);
		assertSame(pasture.scene, loaded.parent());

		// lightning sets it alight again
		loaded.strikeByLightning(1, 10, 1);
		assertTrue(((ItemRingOfFire) loaded.gameItem).isBurning());

		// read returns false for the goal's record, because goals come back when the border is
		// rebuilt.
		assertFalse("the goals come back with the border", new ItemSprite(pasture.scene, pasture.graphics).read(in));
	}

	@Test
	public void aDespawningItemShrinksAwayAndLeavesThePasture() {
		ItemHost pasture = new ItemHost();
		ItemSprite sprite = pasture.spawn(100, 50, new ItemBall(pasture.graphics));
		// A shadow is attached while the sprite is on the pasture.
		assertNotNull(sprite.mShadow.parent());

		sprite.despawn();
		assertTrue(sprite.isShrinking());
		// 5 above its centre, the shrinking sprite's touch rating is infinite.
		assertTrue(Float.isInfinite(sprite.getTouchRating(sprite.mScreenPosition.x, sprite.mScreenPosition.y + 5)));
		// The sprite leaves the ground chunk as soon as it despawns, before the shrink ends.
		assertFalse(pasture.scene.collisionCheckerGround.getChunkFor(100, 0).get(0).contains(sprite));

		// One second of frames finishes the shrink. The sprite and its shadow are then detached
		// and gone from the pasture.
		ItemHost.run(sprite, 1);
		assertFalse(pasture.scene.getPastureObjects().contains(sprite));
		assertEquals(null, sprite.parent());
		assertEquals(null, sprite.mShadow.parent());
	}
}
