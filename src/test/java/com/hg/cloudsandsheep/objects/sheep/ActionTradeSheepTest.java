/*
 * Goes through the shop to a running pasture and uses the trade item on the sheep in the middle.
 * It then compares the flock before and after to find the one sheep that left and the one that
 * came.
 */
package com.hg.cloudsandsheep.objects.sheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ShopGuiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Job 32: trading a sheep. */
@RunWith(RobolectricTestRunner.class)
public class ActionTradeSheepTest {

	private static final int TRADE_SHEEP = 26;

	@Test
	public void aTradedSheepIsSwappedForANewOneOfItsColourWithItsMind() {
		Host host = Host.start();
		PastureScene scene = ShopGuiTest.toPasture(host);
		int stars = scene.hud.getHappyPoints();
		ArrayList<Sheep> before = new ArrayList<Sheep>(scene.getSheepList());
		// Every sheep gets health 60 first, so a new sheep with health 60 shows that its mind was
		// carried over rather than set fresh.
		for (Sheep sheep : before) {
			sheep.mMind.mHealth = 60;
		}

		ShopGuiTest.use(host, scene, TRADE_SHEEP, ShopGuiTest.sheepInTheMiddle(scene));
		host.frames(0.8);

		// one sheep is gone, and a new one in its place
		assertEquals(stars - 3, scene.hud.getHappyPoints());
		// Both differences rely on removeAll: gone holds the sheep no longer listed, and come
		// holds the sheep that were not listed before.
		ArrayList<Sheep> gone = new ArrayList<Sheep>(before);
		gone.removeAll(scene.getSheepList());
		ArrayList<Sheep> come = new ArrayList<Sheep>(scene.getSheepList());
		come.removeAll(before);
		assertEquals(1, gone.size());
		assertEquals(1, come.size());
		Sheep sheep = gone.get(0);
		Sheep traded = come.get(0);
		assertEquals(sheep.isBlack(), traded.isBlack());
		assertFalse(traded.isBaby());
		assertEquals(sheep.getWorldPosition().x, traded.getWorldPosition().x, 30);
		assertEquals(60, traded.mMind.mHealth, 1);
		// named anew, from the names no sheep on the pasture wears
		assertFalse(traded.getName().isEmpty());
	}
}
