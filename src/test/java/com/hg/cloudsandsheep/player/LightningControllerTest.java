/*
 * Checks how LightningController counts each flash's chain. A challenge controller stub records
 * every count reported with type 7. The strike and end calls are interleaved for two flash ids to
 * show that each id keeps its own count until its ends match its strikes.
 */
package com.hg.cloudsandsheep.player;

import static org.junit.Assert.assertEquals;

import com.hg.cloudsandsheep.player.challenges.ChallengeController;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.BarePasture;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The chains of lightning: how many sheep each flash strikes, for the chain lightning challenge;
 * the first strike brings the thunderclouds sign.
 */
@RunWith(RobolectricTestRunner.class)
public class LightningControllerTest {

	@Test
	public void eachFlashCountsTheSheepItStrikesUntilNoneIsUnderIt() {
		PastureScene scene = BarePasture.make(480, 320, 1000);
		final ArrayList<Integer> chain = new ArrayList<Integer>();
		// The stub fails on any other type and keeps the counts in report order for the final
		// comparison.
		scene.challengeController = new ChallengeController(scene) {
			@Override
			public void setSuccess(int type, int count) {
				assertEquals(7, type);
				chain.add(count);
			}
		};
		scene.signManager = new SignManager(scene);
		LightningController lightning = new LightningController(scene);

		// flash 1 strikes a sheep, which passes it on to two more before it gets over it
		lightning.informSheepStrike(1);
		// The count keeps rising over the flash's life and does not drop when one strike ends:
		// strikes report 1, 2, then 3.
		lightning.informSheepStrike(1);
		lightning.informSheepStrikeEnd(1);
		lightning.informSheepStrike(1);
		// a second flash at the same time has a chain of its own
		lightning.informSheepStrike(2);
		// Three strikes and three ends close flash 1.
		lightning.informSheepStrikeEnd(1);
		lightning.informSheepStrikeEnd(1);
		// flash 1 is over and forgotten: an id used again starts anew
		lightning.informSheepStrike(1);

		// Trace: flash 1 reports 1, 2 and 3, flash 2 reports 1, and the reused id 1 starts again
		// at 1.
		assertEquals(Arrays.asList(1, 2, 3, 1, 1), chain);
		assertEquals(SignManager.SIGN_STATE_INACTIVE, scene.signManager.getSign(SignManager.SIGN_ID_THUNDERCLOUDS).getState());
	}
}
