package com.hg.cloudsandsheep.player.signs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.player.Progression;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 28: the tutorial signs, shown one after the other, and what reading and solving them does. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

	private final PastureScene scene = Progression.pasture().scene;
	private final SignManager signs = scene.signManager;

	private void readNewestSign() {
		Progression.readNewestSign(scene);
	}

	@Test
	public void theSignsComeOneAfterTheOtherAndReadingThemUnlocksWhatTheyTell() {
		signs.update(5);
		assertEquals(1, scene.getSignCount());
		assertEquals(SignManager.SIGN_STATE_ACTIVE_UNREAD, signs.getSign(SignManager.SIGN_ID_WELCOME).getState());

		// the welcome sign is solved by reading it, and the carry sign is next
		readNewestSign();
		assertEquals(SignManager.SIGN_STATE_SOLVED_GONE, signs.getSign(SignManager.SIGN_ID_WELCOME).getState());
		signs.update(5);
		assertEquals(SignManager.SIGN_STATE_ACTIVE_UNREAD, signs.getSign(SignManager.SIGN_ID_CARRY_SHEEP).getState());

		// the roll sign grants the tail shot when read; solving it brings the happy sheep sign
		Sign roll = signs.getSign(SignManager.SIGN_ID_ROLL_SHEEP);
		signs.createSign(roll);
		readNewestSign();
		assertTrue(scene.flockPermissions.getPermissionTailshot());
		signs.solveSign(SignManager.SIGN_ID_ROLL_SHEEP, 100, 50, 20);
		assertTrue(roll.isSolved());
		assertEquals(SignManager.SIGN_STATE_INACTIVE, signs.getSign(SignManager.SIGN_ID_HAPPY_SHEEP).getState());
	}

	@Test
	public void aTaskSolvesItsSignOnlyOnceReadAndATaskDoneBeforeMakesTheReadingSolveIt() {
		Sign toss = signs.getSign(SignManager.SIGN_ID_TOSS_SHEEP);
		signs.createSign(toss);
		assertFalse(toss.solve());
		readNewestSign();
		assertFalse(toss.isSolved());
		assertTrue(toss.solve());
		assertFalse(toss.solve());

		// the flock had its lamb before the breed sign was read
		Sign breed = signs.getSign(SignManager.SIGN_ID_BREED);
		signs.createSign(breed);
		breed.setState(SignManager.SIGN_STATE_READ_ONLY);
		readNewestSign();
		assertTrue(breed.isSolved());
		assertEquals(SignManager.SIGN_STATE_INACTIVE, signs.getSign(SignManager.SIGN_ID_CAMERA).getState());
	}

	@Test
	public void theSignStatesOutlastSavingAndLoading() throws Exception {
		signs.update(5);
		readNewestSign();
		byte[] block = signs.writeBlock();

		SignManager loaded = new SignManager(scene);
		loaded.readBlock(block);
		assertTrue(loaded.getSign(SignManager.SIGN_ID_WELCOME).isSolved());
		assertEquals(SignManager.SIGN_STATE_INACTIVE, loaded.getSign(SignManager.SIGN_ID_CARRY_SHEEP).getState());
	}
}
