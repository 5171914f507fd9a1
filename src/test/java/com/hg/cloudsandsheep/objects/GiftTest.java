/*
 * Checks the gift box three ways. In the running app, Home and back must make the pasture gain a
 * gift worth 10 that a tap opens. On an ItemHost pasture, checkGift with a set time since the last
 * gift must give a reward that depends on the hours. Finally, a gift's ItemSprite is written to
 * bytes and read back.
 */
package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.objects.fx.HappyPointFx;
import com.hg.cloudsandsheep.player.Progression;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

/** Job 4: the gift box that waits on the pasture after some hours away, found when the game starts again. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

	private static final long HOUR = 60 * 60 * 1000;

	/** The reward of the gift a check at the time finds after the hours since the last gift. */
	private static int giftAfter(ItemHost pasture, long hours, long now) {
		PastureScene scene = pasture.scene;
		MainGroup main = pasture.host.activity;
		// Dates the last gift the given hours before now, so checkGift(now) sees exactly that gap.
		main.updateTimeSinceLastGift(now - hours * HOUR);
		int before = pasture.items(Gift.class).size();
		scene.checkGift(now);
		// An unchanged count means no gift came, reported as reward 0; otherwise the newest item
		// is the new gift.
		if (pasture.items(Gift.class).size() == before) {
			return 0;
		}
		ArrayList<Gift> gifts = pasture.items(Gift.class);
		return gifts.get(gifts.size() - 1).mReward;
	}

	/** The gifts on the pasture. */
	private static ArrayList<Gift> gifts(PastureScene scene) {
		ArrayList<Gift> gifts = new ArrayList<Gift>();
		for (IPastureObject o : scene.getPastureObjects()) {
			// Gifts sit on the pasture as ItemSprite objects that carry a Gift as their game item.
			if (o instanceof ItemSprite && ((ItemSprite) o).gameItem instanceof Gift) {
				gifts.add((Gift) ((ItemSprite) o).gameItem);
			}
		}
		return gifts;
	}

	@Test
	public void aPastureNeverGivenAGiftHasOneWorthTenWhenThePlayerComesBackAndATapOpensIt() {
		Host host = Host.start();
		PastureScene scene = host.play();
		assertTrue("a new pasture asks for no gift", gifts(scene).isEmpty());

		// Home and back: the start asks the time server, the gift comes on the pasture
		host.home();
		// Up to 200 frames for the gift to appear after the return.
		for (int i = 0; i < 200 && gifts(scene).isEmpty(); i++) {
			host.frame();
		}
		Gift gift = gifts(scene).get(0);
		assertEquals(10, gift.mReward);

		CGGeometry.CGPoint at = gift.mSprite.mScreenPosition;
		// The sprite's screen position is flipped against the 320-point height and raised by half
		// its on-screen height, so the tap lands half the box's height above its position.
		host.tap(at.x, 320 - at.y - 0.5f * gift.mSprite.getSizeOnScreen().height);
		ArrayList<HappyPointFx> stars = scene.getHappyStars();
		// The newest happy star carries the gift's reward of 10.
		assertEquals(10, stars.get(stars.size() - 1).getValue());
		assertTrue(gift.mSprite.isShrinking());
	}

	@Test
	public void aGiftCountsOneForTwoHoursUpToTenAndComesAfterFourHours() {
		ItemHost pasture = Progression.pasture();
		long now = System.currentTimeMillis();
		// 3 hours give nothing; 5 hours give 2, one for each full two hours.
		assertEquals(0, giftAfter(pasture, 3, now));
		assertEquals(2, giftAfter(pasture, 5, now));
		// the gift's time is kept: a check at once finds no other
		pasture.scene.checkGift(now);
		assertEquals(1, pasture.items(Gift.class).size());
		// 100 hours would give 50 at one per two hours, but the reward stops at 10.
		assertEquals(10, giftAfter(pasture, 100, now));
	}

	@Test
	public void anUnopenedGiftKeepsItsRewardOverSavingAndLoading() throws Exception {
		ItemHost pasture = Progression.pasture();
		Gift gift = new Gift(pasture.graphics);
		gift.setReward(7);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// spawn puts the gift on the pasture and returns its sprite, which is written with its
		// item.
		pasture.spawn(100, 50, gift).write(new DataOutputStream(bytes));

		ItemSprite loaded = new ItemSprite(pasture.scene, pasture.graphics);
		// read must report true, and the loaded game item must again be a Gift with reward 7.
		assertTrue(loaded.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
		assertEquals(7, ((Gift) loaded.gameItem).mReward);
	}
}
