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
	public void aTradedSheepIsSwappedForANewOneOfItsColourWithItsNeeds() {
		Host host = Host.start();
		PastureScene scene = ShopGuiTest.toPasture(host);
		int stars = scene.hud.getHappyPoints();
		Sheep sheep = scene.getSheepList().get(0);
		sheep.mMind.mNeedFood = -30;
		ArrayList<Sheep> before = new ArrayList<Sheep>(scene.getSheepList());

		ShopGuiTest.use(host, scene, TRADE_SHEEP, sheep);
		host.frames(0.8);

		assertEquals(stars - 3, scene.hud.getHappyPoints());
		assertEquals(before.size(), scene.getSheepList().size());
		assertFalse(scene.getSheepList().contains(sheep));
		Sheep traded = null;
		for (Sheep s : scene.getSheepList()) {
			if (!before.contains(s)) {
				traded = s;
			}
		}
		assertEquals(sheep.isBlack(), traded.isBlack());
		assertFalse(traded.isBaby());
		assertEquals(sheep.getWorldPosition().x, traded.getWorldPosition().x, 30);
		assertEquals(-30, traded.mMind.mNeedFood, 2);
		assertFalse(sheep.getName().equals(traded.getName()));
	}
}
