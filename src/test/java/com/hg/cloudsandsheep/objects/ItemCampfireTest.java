/*
 * Checks the shop machines and the campfire on an ItemHost pasture. The first test places each
 * machine through ItemContainer by shop id, then finds it by class and checks it sits in the scene
 * and in the ground collision grid. The second runs a campfire frame by frame, checking how it
 * warms the sheep near it, where that warmth stops, and how the fire burns down. The third writes
 * three machines into one byte stream and reads them back in the same order to check their state.
 * Each test builds its own ItemHost.
 */
package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** Job 30: the shop places the machines, which are saved as they are; the campfire's warmth. */
@RunWith(RobolectricTestRunner.class)
public class ItemCampfireTest {

	@Test
	public void theShopPlacesEachMachineOnThePastureInThePropsLayer() {
		ItemHost pasture = new ItemHost();
		// The world is widened to 1000 so all eight spots stay on it: from x = 60 in steps of 110,
		// the last machine goes at 60 + 7 × 110 = 830.
		ItemHost.set(pasture.scene, PastureScene.class, "mWorldWidth", 1000f);
		// shop id and the item it places
		Object[][] machines = {
			{ 29, ItemWaterPump.class }, { 25, ItemSunshade.class }, { 9, ItemCampfire.class },
			{ 16, ItemLightningRod.class }, { 13, ItemGramophone.class }, { 34, ItemToySheep.class },
			{ 48, ItemFireworks.class }, { 49, ItemSlotMachine.class },
		};
		float x = 60;
		for (Object[] machine : machines) {
			// targetArea returns true when the shop accepts the spot. Each class appears once in
			// the table, so get(0) below is the machine this pass just placed.
			assertTrue(machine[1] + " placed", ItemContainer.getInstance().getItemById((Integer) machine[0])
					.targetArea(pasture.scene, pasture.graphics, x, 40));
			@SuppressWarnings("unchecked")
			AbstractItem placed = pasture.items((Class<AbstractItem>) machine[1]).get(0);
			ItemSprite sprite = placed.mSprite;
			assertSame(pasture.scene, sprite.parent());
			// The chunk is looked up at the sprite's own x, so it is the chunk the machine stands
			// in. Index 1 of that chunk is the layer the test name calls props.
			assertTrue(machine[1] + " where the sheep meet it", pasture.scene.collisionCheckerGround
					.getChunkFor(sprite.mWorldPosition.x, 0).get(1).contains(sprite));
			// A step of 110 keeps each new spot clear of the machine placed before it.
			x += 110;
		}
		// The list must match exactly, in count and order. Only some placements note a success.
		assertEquals(Arrays.asList(71, 56, 80), pasture.challenges.successes);
	}

	@Test
	public void theFireWarmsTheSheepInReachUpToItsLimitAndBurnsDown() {
		ItemHost pasture = new ItemHost();
		// The fire is at (200, 40). The cold sheep stands 30 to its right and 5 up; the far one
		// stands 200 away.
		ItemCampfire fire = new ItemCampfire(pasture.scene, pasture.graphics);
		ItemSprite sprite = pasture.spawn(200, 40, fire);
		Sheep cold = MachineHost.sheepAt(pasture, 230, 45);
		Sheep far = MachineHost.sheepAt(pasture, 400, 40);
		// Both sheep start at the same −60, so distance is the only difference between them.
		cold.getMind().mNeedHeat = -60;
		far.getMind().mNeedHeat = -60;

		// Three seconds of frames raise the near sheep by about 15 (to −45, within half a unit),
		// which is about 5 a second. The far sheep must stay at exactly −60.
		ItemHost.run(sprite, 3);
		assertEquals(-45, cold.getMind().mNeedHeat, 0.5f);
		assertEquals(-60, far.getMind().mNeedHeat, 0);
		assertEquals("a cold sheep warmed up", Arrays.asList(69), pasture.challenges.successes);
		// At that rate, thirty more seconds would add about 150. The exact match with WARMTH_LIMIT
		// therefore shows the warmth is capped there.
		ItemHost.run(sprite, 30);
		assertEquals("never overheats", ItemCampfire.WARMTH_LIMIT, cold.getMind().mNeedHeat, 0);

		// A whole BURN_DURATION on top of the 33 seconds already run makes sure the fire is out,
		// whatever its age counts from.
		ItemHost.run(sprite, ItemCampfire.BURN_DURATION);
		assertTrue(sprite.isShrinking());
		assertFalse(fire.mFlame.visible());
	}

	@Test
	public void savedMachinesComeBackAsTheyWereLeft() throws IOException {
		ItemHost pasture = new ItemHost();
		ItemSprite shade = pasture.spawn(100, 40, new ItemSunshade(pasture.graphics));
		// A newly placed sunshade is open, as ItemSunshadeTest shows, so this one tap leaves it
		// closed.
		MachineHost.tap(shade);
		ItemSprite pump = pasture.spawn(200, 40, new ItemWaterPump(pasture.graphics));
		((ItemWaterPump) pump.gameItem).mWater = 1.5f;
		ItemSprite music = pasture.spawn(300, 40, new ItemGramophone(pasture.scene, pasture.graphics));
		// The gramophone starts playing when placed, so this tap stops it and it is saved silent.
		MachineHost.tap(music);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// All three records go into one stream. Reading them back in the same order works only if
		// each read takes exactly its own record.
		for (ItemSprite sprite : new ItemSprite[] { shade, pump, music }) {
			sprite.write(new DataOutputStream(bytes));
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		ItemSprite[] loaded = new ItemSprite[3];
		for (int i = 0; i < 3; i++) {
			// Each blank sprite gets its item kind and state from the stream. read returns true
			// when a record was taken.
			loaded[i] = new ItemSprite(pasture.scene, pasture.graphics);
			assertTrue(loaded[i].read(in));
		}

		assertFalse("closed", ((ItemSunshade) loaded[0].gameItem).mOpen);
		assertEquals(1.5f, ((ItemWaterPump) loaded[1].gameItem).mWater, 0);
		assertFalse("silent", ((ItemGramophone) loaded[2].gameItem).isPlaying());
	}
}
