/*
 * Checks a gamble on the slot machine. The reels spin for SPIN_DURATION, then stop one by one,
 * REEL_STOP_INTERVAL apart. A prize is available only once all reels stand. The test then forces
 * the symbols: three rockets must pay the sheep that gambled three rockets exactly once, and mixed
 * symbols must pay nothing.
 */
package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.GeneralTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A sheep gambles: the reels spin and stop, and only three equal symbols pay their shop item. */
@RunWith(RobolectricTestRunner.class)
public class ItemSlotMachineTest {

	/**
	 * This is the time until the last reel stops. With three reels, for example, it is
	 * SPIN_DURATION plus two intervals.
	 */
	private static final float SPIN = ItemSlotMachine.SPIN_DURATION
			+ (ItemSlotMachine.REEL_COUNT - 1) * ItemSlotMachine.REEL_STOP_INTERVAL;

	@Test
	public void threeRocketsPayTheGamblerAFireworksShowOnceTheReelsStand() {
		ItemHost pasture = new ItemHost();
		pasture.scene.generalTracker = new GeneralTracker(pasture.scene);
		ArrayList<Rocket> rockets = pasture.scene.generalTracker.getRocketList();
		ItemSlotMachine machine = new ItemSlotMachine(pasture.graphics);
		ItemSprite sprite = pasture.spawn(200, 40, machine);
		Sheep gambler = pasture.sheep();
		Sheep latecomer = pasture.sheep();

		machine.gamble(gambler);
		// The latecomer gambles half a second before the reels stand, while they are still
		// spinning.
		ItemHost.run(sprite, SPIN - 0.5f);
		machine.gamble(latecomer);
		assertFalse("spinning", machine.isPrizeAvailable());
		// The extra 0.6 seconds carries the run 0.1 past the last stop.
		ItemHost.run(sprite, 0.6f);
		assertTrue(machine.isPrizeAvailable());
		for (int i = 0; i < ItemSlotMachine.REEL_COUNT; i++) {
			// Each reel must show the frame that belongs to its symbol.
			assertTrue(machine.mReels[i].isFrameDisplayed(machine.mSymbolFrames[machine.mSymbols[i]]));
		}

		// The symbols are set after the stop, so the prize no longer depends on the seeded spin.
		machine.mSymbols = new int[] { ItemSlotMachine.ROCKET, ItemSlotMachine.ROCKET, ItemSlotMachine.ROCKET };
		// Only the sheep that started the spin is paid. The latecomer gets nothing, and a second
		// payout to the gambler adds no rockets.
		machine.handPrizeToSheep(latecomer);
		assertTrue("the latecomer wins nothing", rockets.isEmpty());
		machine.handPrizeToSheep(gambler);
		assertEquals(3, rockets.size());
		machine.handPrizeToSheep(gambler);
		assertEquals("paid once", 3, rockets.size());

		// A new gamble by the same sheep starts a fresh spin. Once it stands, two rockets and a
		// seven pay nothing.
		machine.gamble(gambler);
		ItemHost.run(sprite, SPIN + 0.1f);
		machine.mSymbols = new int[] { ItemSlotMachine.ROCKET, ItemSlotMachine.ROCKET, ItemSlotMachine.SEVEN };
		machine.handPrizeToSheep(gambler);
		assertEquals("mixed symbols pay nothing", 3, rockets.size());
	}
}
