package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.shop.ItemPack0;
import com.hg.cloudsandsheep.shop.ShopItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;

/** Job 30: the shop places the toys on the pasture; and the item sprite's save, load and despawn. */
@RunWith(RobolectricTestRunner.class)
public class ItemSpriteTest {

	private static ShopItem shopItem(Class<? extends ShopItem> type) throws ReflectiveOperationException {
		Constructor<? extends ShopItem> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	@Test
	public void theShopPlacesEachToyOnThePastureWhereSheepAndPropsMeetIt() throws Exception {
		ItemHost pasture = new ItemHost();
		Object[][] toys = {
			{ ItemPack0.Ball.class, ItemBall.class, 0 },
			{ ItemPack0.PaddlingPool.class, ItemPool.class, 1 },
			{ ItemPack0.Trampoline.class, ItemTrampoline.class, 1 },
			{ ItemPack0.RingOfFire.class, ItemRingOfFire.class, 1 },
		};
		float x = 100;
		for (Object[] toy : toys) {
			@SuppressWarnings("unchecked")
			ShopItem item = shopItem((Class<? extends ShopItem>) toy[0]);
			assertTrue(item.targetArea(pasture.scene, pasture.graphics, x, 40));

			@SuppressWarnings("unchecked")
			AbstractItem placed = pasture.items((Class<AbstractItem>) toy[1]).get(0);
			ItemSprite sprite = placed.mSprite;
			assertSame(pasture.scene, sprite.parent());
			assertTrue(toy[1] + " in its collision layer", pasture.scene.collisionCheckerGround
					.getChunkFor(sprite.mWorldPosition.x, 0).get((Integer) toy[2]).contains(sprite));
			assertEquals(-Math.round(sprite.mWorldPosition.y), sprite.zOrder());
			x += 120;
		}
	}

	@Test
	public void aSavedItemComesBackWithItsStateButTheSoccerFieldIsNotSavedTwice() throws IOException {
		ItemHost pasture = new ItemHost();
		ItemRingOfFire ring = new ItemRingOfFire(pasture.graphics);
		ItemSprite sprite = pasture.spawn(200, 30, ring);
		ItemHost.run(sprite, ItemRingOfFire.BURN_DURATION + 1);
		assertFalse("burnt out", ring.isBurning());
		ItemSprite goal = pasture.spawn(0, 20, new ItemGoal(pasture.scene, pasture.graphics, 0));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		sprite.write(new DataOutputStream(bytes));
		goal.write(new DataOutputStream(bytes));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));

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

		assertFalse("the goals come back with the border", new ItemSprite(pasture.scene, pasture.graphics).read(in));
	}

	@Test
	public void aDespawningItemShrinksAwayAndLeavesThePasture() {
		ItemHost pasture = new ItemHost();
		ItemSprite sprite = pasture.spawn(100, 50, new ItemBall(pasture.graphics));
		assertNotNull(sprite.mShadow.parent());

		sprite.despawn();
		assertTrue(sprite.isShrinking());
		assertTrue(Float.isInfinite(sprite.getTouchRating(sprite.mScreenPosition.x, sprite.mScreenPosition.y + 5)));
		assertFalse(pasture.scene.collisionCheckerGround.getChunkFor(100, 0).get(0).contains(sprite));

		ItemHost.run(sprite, 1);
		assertFalse(pasture.scene.getPastureObjects().contains(sprite));
		assertEquals(null, sprite.parent());
		assertEquals(null, sprite.mShadow.parent());
	}
}
