/*
 * Checks ChallengeController: a challenge offered by the sign and paid out in a running game, and,
 * on the progression pasture, the counting rules, the photo challenge, the trackers' counts and
 * the save block. Running challenges are injected through readBlock with a hand-built block. Paid
 * rewards are read from the newest happy star on the pasture.
 */
package com.hg.cloudsandsheep.player.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.fx.HappyPointFx;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.SignProp;
import com.hg.cloudsandsheep.player.Progression;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.scenes.ScreenshotAnalyser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Job 29: challenges offered by the challenge sign, counted, rewarded, photo challenges included. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeControllerTest {

	/**
	 * Set either by fixture or, in the first test, from the running game.
	 */
	private PastureScene scene;
	private ChallengeController challenges;

	/** The progression parts' pasture, for the rules. */
	private void fixture() {
		scene = Progression.pasture().scene;
		challenges = scene.challengeController;
	}

	/** A saved block 18 of a running challenge. */
	private static byte[] running(int type, int counter, int limit, int reward) throws IOException {
		// The block layout readBlock expects: a running flag, then the type, counter, limit and
		// reward as ints, in that order.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBoolean(true);
		out.writeInt(type);
		out.writeInt(counter);
		out.writeInt(limit);
		out.writeInt(reward);
		return bytes.toByteArray();
	}

	/** The value of the newest star on the pasture, on its way to the counter. */
	private int newestStar() {
		// The newest star is the last in the scene's list; this fails if no star was paid.
		HappyPointFx star = scene.getHappyStars().get(scene.getHappyStars().size() - 1);
		return star.getValue();
	}

	@Test
	public void theChallengeSignOffersAChallengeThatRunsOnTheHudCountsUpAndPaysItsReward() {
		Host host = Host.start();
		scene = host.play();
		challenges = scene.challengeController;

		// past the tutorial the challenge sign comes; its popup offers a challenge, read it runs
		SignManager signs = scene.signManager;
		// The welcome sign is marked solved and the challenge sign reset, so the loop below only
		// waits for the challenge sign to become unread.
		signs.getSign(SignManager.SIGN_ID_WELCOME).setState(SignManager.SIGN_STATE_SOLVED_GONE);
		signs.getSign(SignManager.SIGN_ID_CHALLENGE).setState(SignManager.SIGN_STATE_INACTIVE);
		// At most 600 frames, ten seconds at sixty frames a second.
		for (int i = 0; i < 600 && signs.getSign(SignManager.SIGN_ID_CHALLENGE).getState() != SignManager.SIGN_STATE_ACTIVE_UNREAD; i++) {
			host.frame();
		}
		host.frames(0.5);
		PropSprite post = null;
		for (IPastureObject o : scene.getPastureObjects()) {
			if (o instanceof PropSprite && ((PropSprite) o).prop instanceof SignProp) {
				post = (PropSprite) o;
			}
		}
		// The tap goes half the post's height above its base, with y flipped for the host.
		host.tap(post.mScreenPosition.x, 320 - post.mScreenPosition.y - 0.5f * post.getSizeOnScreen().height);
		assertNotNull(signs.getPopup());
		// Tapping the screen's centre reads the popup, and the challenge starts.
		host.tap(240, 160);
		Challenge challenge = challenges.challenge;
		assertNotNull(challenge);
		assertTrue(challenges.getHudNode().visible());
		assertEquals("the sign comes again for the next challenge", SignManager.SIGN_STATE_CHECK_FOR_UNLOCK,
				signs.getSign(SignManager.SIGN_ID_CHALLENGE).getState());

		// the game reports the challenge's successes; the last one pays
		while (!challenge.isComplete()) {
			// addSuccess is called until the challenge is complete; the last call pays the reward.
			challenges.addSuccess(challenge.getType());
		}
		assertEquals(challenge.mReward, newestStar());
		assertEquals(1, scene.levelControl.getChallengeCount());
	}

	@Test
	public void aPhotoOfTheEmptyPastureSolvesThePhotoOfSilence() throws IOException {
		fixture();
		// A running type 35 challenge with limit 1 and reward 4.
		challenges.readBlock(running(35, 0, 1, 4));
		scene.screenshotAnalyser = new ScreenshotAnalyser(scene);
		// The analysis of a pasture with nothing on it completes the challenge and pays 4 stars.
		scene.screenshotAnalyser.analyseScreen();

		assertTrue(challenges.challenge.isComplete());
		assertEquals(4, newestStar());
	}

	@Test
	public void onlyTheRunningChallengeCountsAndOnlyUntilItIsComplete() throws IOException {
		fixture();
		challenges.readBlock(running(36, 0, 3, 5));
		// Neither adding nor setting counts for type 37, because only the running type 36 counts.
		challenges.addSuccess(37);
		challenges.setSuccess(37, 9);
		assertEquals(0, challenges.challenge.mCounter);
		// setSuccess sets the counter to 2 of 3, which is not yet enough.
		challenges.setSuccess(36, 2);
		assertFalse(challenges.challenge.isComplete());
		challenges.addSuccess(36);
		challenges.addSuccess(36);
		assertEquals(3, challenges.challenge.mCounter);
		// Completing pays exactly one star.
		assertEquals(1, scene.getHappyStars().size());

		challenges.clearChallenge();
		assertNull(challenges.challenge);
		assertFalse(challenges.getHudNode().visible());
	}

	@Test
	public void theTrackersTellTheChallengesOfCloudsAndSheepHowManyThereAre() throws IOException {
		fixture();
		// A type 17 challenge with limit 3: two clouds of category 8 are added and one is removed.
		challenges.readBlock(running(17, 0, 3, 1));
		scene.generalTracker.addCloudBySizeCategory(8);
		scene.generalTracker.addCloudBySizeCategory(8);
		scene.generalTracker.removeCloudBySizeCategory(8);
		// The counter follows how many are on the pasture now, 2 minus 1, not how many were ever
		// added.
		assertEquals("rain clouds on the pasture", 1, challenges.challenge.mCounter);

		// Reading a new block replaces the running challenge; two happy sheep complete a limit of
		// 2.
		challenges.readBlock(running(20, 0, 2, 3));
		scene.sheepTracker.addHappySheep();
		scene.sheepTracker.addHappySheep();
		assertTrue("happy sheep in the flock", challenges.challenge.isComplete());
	}

	@Test
	public void aRunningChallengeOutlastsSavingAndLoading() throws IOException {
		fixture();
		// Type 1, counter 2, limit 7, reward 2, written and then read into a new controller on the
		// same scene.
		challenges.readBlock(running(1, 2, 7, 2));
		byte[] block = challenges.writeBlock();

		ChallengeController loaded = new ChallengeController(scene);
		loaded.readBlock(block);
		Challenge challenge = loaded.challenge;
		assertEquals(1, challenge.getType());
		assertEquals(2, challenge.mCounter);
		assertEquals(7, challenge.mLimit);
		assertEquals(2, challenge.mReward);
		// A loaded running challenge shows its HUD.
		assertTrue(loaded.getHudNode().visible());
	}
}
