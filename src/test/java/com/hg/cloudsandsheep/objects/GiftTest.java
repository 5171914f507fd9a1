package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.MainGroup;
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

/** Job 4: the gift box that waits on the pasture after some hours away. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

	private static final long HOUR = 60 * 60 * 1000;

	private final ItemHost pasture = Progression.pasture();
	private final PastureScene scene = pasture.scene;
	private final MainGroup main = pasture.host.activity;

	/** The reward of the gift a check at the time finds after the hours since the last gift. */
	private int giftAfter(long hours, long now) {
		main.updateTimeSinceLastGift(now - hours * HOUR);
		int before = pasture.items(Gift.class).size();
		scene.checkGift(now);
		if (pasture.items(Gift.class).size() == before) {
			return 0;
		}
		ArrayList<Gift> gifts = pasture.items(Gift.class);
		return gifts.get(gifts.size() - 1).mReward;
	}

	@Test
	public void aPastureNeverGivenAGiftGetsOneWorthTenThatATapOpens() {
		ItemHost.set(main, MainGroup.class, "mPastureScene", scene);
		main.triggerGiftCheck();
		for (int i = 0; i < 200 && pasture.items(Gift.class).isEmpty(); i++) {
			pasture.host.frame();
		}
		Gift gift = pasture.items(Gift.class).get(0);
		assertEquals(10, gift.mReward);

		MachineHost.tap(gift.mSprite);
		assertEquals(10, scene.getHappyStars().get(0).getValue());
		assertTrue(gift.mSprite.isShrinking());
	}

	@Test
	public void aGiftCountsOneForTwoHoursUpToTenAndComesAfterFourHours() {
		long now = System.currentTimeMillis();
		assertEquals(0, giftAfter(3, now));
		assertEquals(2, giftAfter(5, now));
		// the gift's time is kept: a check at once finds no other
		scene.checkGift(now);
		assertEquals(1, pasture.items(Gift.class).size());
		assertEquals(10, giftAfter(100, now));
	}

	@Test
	public void anUnopenedGiftKeepsItsRewardOverSavingAndLoading() throws Exception {
		Gift gift = new Gift(pasture.graphics);
		gift.setReward(7);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		pasture.spawn(100, 50, gift).write(new DataOutputStream(bytes));

		ItemSprite loaded = new ItemSprite(scene, pasture.graphics);
		assertTrue(loaded.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
		assertEquals(7, ((Gift) loaded.gameItem).mReward);
	}
}
