package com.hg.cloudsandsheep.shop;

import static org.junit.Assert.assertEquals;

import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.player.Hud;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 31: naming a sheep with the branding iron; cancelling the name dialog refunds the iron. */
@RunWith(RobolectricTestRunner.class)
public class ItemPack0Test {

	@Test
	public void cancellingTheNameDialogRefundsWhatTheIronCost() {
		ItemContainer.purge();
		Host host = Host.start();
		ItemPack0.BrandingIron iron = (ItemPack0.BrandingIron) ItemContainer.getInstance().getItemById(7);
		PastureScene scene = new PastureScene();
		scene.hud = new Hud(scene, null);
		scene.hud.addHappyPoints(5);
		// what the quick slot pays when the iron is used on a sheep
		scene.hud.subtractHappyPoints(iron.getPrice());
		assertEquals(4, scene.hud.getHappyPoints());

		new CancelRewardListener(new NameDialogTask(iron, host.activity, null, scene)).onCancel(null);

		assertEquals(5, scene.hud.getHappyPoints());
	}
}
