/*
 * Drives the tutorial signs through a pasture's SignManager. One test plays a started game with
 * Host taps and drags. The other tests set sign states directly on the pasture that Progression
 * builds for each test instance, and they read signs through Progression.readNewestSign. Reading a
 * sign and solving its task bring in the next sign, while the sign after that stays locked. A task
 * counts only once its sign is read, and the read-only state makes the reading solve the sign.
 * Sign states are also carried through writeBlock and readBlock.
 */
package com.hg.cloudsandsheep.player.signs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.SignProp;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.player.Progression;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 28: the tutorial signs, shown one after the other, and what reading and solving them does. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh pasture; the first test
	 * plays a hosted game instead and ignores these fields.
	 */
	private final PastureScene scene = Progression.pasture().scene;
	private final SignManager signs = scene.signManager;

	private void readNewestSign() {
		Progression.readNewestSign(scene);
	}

	/** The middle of a node on the screen, in screen points. */
	private static CGGeometry.CGPoint middle(CCNode node) {
		// Takes the node's local centre into world space; the flip below turns cocos2d's bottom-up
		// y into the top-down screen points that Host.tap takes, for a 320-point-high screen.
		CGGeometry.CGPoint p = node.convertToWorldSpace(CGGeometry.CGPointMake(
				node.contentSize().width * 0.5f, node.contentSize().height * 0.5f));
		p.y = 320 - p.y;
		return p;
	}

	/** Frames until the sign stands on the pasture, then a tap on its post, the newest. */
	private static void tapNewestPost(Host host, PastureScene scene, Sign sign) {
		// Waits at most 300 frames for the sign to be active and unread; if that never happens the
		// loop still ends and the tap goes ahead.
		for (int i = 0; i < 300 && sign.getState() != SignManager.SIGN_STATE_ACTIVE_UNREAD; i++) {
			host.frame();
		}
		PropSprite post = null;
		// Scans every pasture object and keeps the last sign post found, taken as the newest, so
		// older posts still standing are passed over.
		for (IPastureObject o : scene.getPastureObjects()) {
			if (o instanceof PropSprite && ((PropSprite) o).prop instanceof SignProp) {
				post = (PropSprite) o;
			}
		}
		CGGeometry.CGPoint p = middle(post);
		host.tap(p.x, p.y);
	}

	/**
	 * Job 28, in the running game: the welcome sign is read by tapping it and then its popup;
	 * the carry sign comes next, and carrying a sheep to its food solves it, which brings the toss
	 * sign.
	 */
	@Test
	public void theSignsComeOneAfterTheOtherAsTheyAreReadAndSolved() {
		// These locals shadow the fields: this test runs on a started game rather than on the
		// Progression pasture.
		Host host = Host.start();
		PastureScene scene = host.play();
		SignManager signs = scene.signManager;
		Sign welcome = signs.getSign(SignManager.SIGN_ID_WELCOME);
		tapNewestPost(host, scene, welcome);
		assertNotNull(signs.getPopup());
		// A tap at the middle of the 480 by 320 screen closes the popup, and with that the welcome
		// sign counts as solved.
		host.tap(240, 160);
		assertNull(signs.getPopup());
		assertTrue(welcome.isSolved());

		Sign carry = signs.getSign(SignManager.SIGN_ID_CARRY_SHEEP);
		tapNewestPost(host, scene, carry);
		host.tap(240, 160);
		// Reading the carry sign leaves it active and read, and the toss sign stays locked until
		// carry is solved.
		assertEquals(SignManager.SIGN_STATE_ACTIVE_READ, carry.getState());
		assertEquals(SignManager.SIGN_STATE_LOCKED, signs.getSign(SignManager.SIGN_ID_TOSS_SHEEP).getState());

		// a sheep carried over to some grass and put down there goes for it
		PropSprite grass = null;
		for (IPastureObject o : scene.getPastureObjects()) {
			// Keeps the last prop with food on it, so any grass patch will do.
			if (o instanceof PropSprite && ((PropSprite) o).prop.getFoodSupply() > 0) {
				grass = (PropSprite) o;
			}
		}
		// the sheep in front, clear of the clouds
		Sheep sheep = scene.getSheepList().get(0);
		// Picks the sheep with the smallest world y.
		for (Sheep other : scene.getSheepList()) {
			if (other.getWorldPosition().y < sheep.getWorldPosition().y) {
				sheep = other;
			}
		}
		CGGeometry.CGPoint from = middle(sheep);
		CGGeometry.CGPoint to = middle(grass);
		// Drops the sheep 15 screen points above the grass's middle; the loop below then allows up
		// to 600 frames for it to reach the food.
		host.drag(from.x, from.y, to.x, to.y - 15, 1.5);
		for (int i = 0; i < 600 && !carry.isSolved(); i++) {
			host.frame();
		}
		assertTrue(carry.isSolved());
		// Solving carry turns the toss sign from locked to inactive, next in line.
		assertEquals(SignManager.SIGN_STATE_INACTIVE, signs.getSign(SignManager.SIGN_ID_TOSS_SHEEP).getState());
	}

	@Test
	public void aTaskSolvesItsSignOnlyOnceReadAndATaskDoneBeforeMakesTheReadingSolveIt() {
		Sign toss = signs.getSign(SignManager.SIGN_ID_TOSS_SHEEP);
		signs.createSign(toss);
		// solve on a created but unread sign returns false and does not mark it solved.
		assertFalse(toss.solve());
		readNewestSign();
		assertFalse(toss.isSolved());
		// Once the sign is read, the first solve returns true and a second one returns false, so a
		// task counts only once.
		assertTrue(toss.solve());
		assertFalse(toss.solve());

		// the flock had its lamb before the breed sign was read
		Sign breed = signs.getSign(SignManager.SIGN_ID_BREED);
		signs.createSign(breed);
		// The read-only state stands for the task already done, so the reading solves the sign at
		// once and the camera sign after it becomes inactive.
		breed.setState(SignManager.SIGN_STATE_READ_ONLY);
		readNewestSign();
		assertTrue(breed.isSolved());
		assertEquals(SignManager.SIGN_STATE_INACTIVE, signs.getSign(SignManager.SIGN_ID_CAMERA).getState());
	}

	/** The shake sign, which a cloud's split solves, says that a shaken cloud splits. */
	@Test
	public void theShakeSignTellsThatAShakenCloudSplits() {
		Sign shake = signs.getSign(SignManager.SIGN_ID_SHAKE_CLOUDS);
		// The text is looked up through its resource id, so the check holds for whatever string
		// resources the test runs with.
		assertTrue(ResHandler.getString(shake.getTextResId()).contains("split"));
	}

	@Test
	public void theSignStatesOutlastSavingAndLoading() throws Exception {
		// update(5) runs before the reading; the loaded manager must then show the welcome sign
		// solved and the carry sign inactive.
		signs.update(5);
		readNewestSign();
		byte[] block = signs.writeBlock();

		// A second manager on the same scene reads the block, so the states it shows come from the
		// block alone.
		SignManager loaded = new SignManager(scene);
		loaded.readBlock(block);
		assertTrue(loaded.getSign(SignManager.SIGN_ID_WELCOME).isSolved());
		assertEquals(SignManager.SIGN_STATE_INACTIVE, loaded.getSign(SignManager.SIGN_ID_CARRY_SHEEP).getState());
	}
}
