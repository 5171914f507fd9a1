/*
 * Drives the level-change sign. The first test uses a running game: it finds the sign, scrolls it
 * into reach and taps it before and after the challenge goal is met. It then picks the middle
 * scenario, goes through the statistics and the post-level popup, and checks that the next level
 * opens with that scenario. The second test saves a sign with some progress, clears it from the
 * level controller and reads it back, checking that it registers again with the same progress.
 */
package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.levelchange.LevelScenarioButton;
import com.hg.cloudsandsheep.menu.StatisticsScreen;
import com.hg.cloudsandsheep.player.Progression;
import com.hg.cloudsandsheep.scenes.LevelController;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ShopGuiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

/** Job 33: the level-change sign, filled by the challenges, the next scenario chosen on it, and the level it opens. */
@RunWith(RobolectricTestRunner.class)
public class ItemLevelchangeSignTest {

	/**
	 * Walks the tree depth first and collects every LevelScenarioButton below node. Leaves may
	 * have null children, but node itself must not be null.
	 */
	private static void findButtons(CCNode node, ArrayList<LevelScenarioButton> buttons) {
		if (node instanceof LevelScenarioButton) {
			buttons.add((LevelScenarioButton) node);
		}
		if (node.children() != null) {
			for (CCNode child : node.children()) {
				findButtons(child, buttons);
			}
		}
	}

	/** A tap on the middle of a node, in screen points. */
	private static void tap(Host host, CCNode node) {
		CGGeometry.CGSize size = node.contentSize();
		// The node's centre is converted to world space. 320 − y then flips it into screen points
		// measured from the top, as host.tap expects.
		CGGeometry.CGPoint p = node.convertToWorldSpace(CGGeometry.CGPointMake(0.5f * size.width, 0.5f * size.height));
		host.tap(p.x, 320 - p.y);
	}

	@Test
	public void theFullSignOffersThreeScenariosAndTheChosenOneIsTheNextLevelAfterTheStatistics() {
		Host host = Host.start();
		PastureScene scene = host.play();
		LevelController levels = scene.levelControl;
		// the level sign's sign plants it at the pasture's right edge; the finger scrolls there
		scene.plantNewLevelSign();
		ItemSprite post = null;
		// The last sign found wins.
		for (IPastureObject o : scene.getPastureObjects()) {
			if (o instanceof ItemSprite && ((ItemSprite) o).gameItem instanceof ItemLevelchangeSign) {
				post = (ItemSprite) o;
			}
		}
		// out from under the quick slots (a finger that finds a sheep or cloud there tries again)
		for (int y : new int[] { 300, 60, 200 }) {
			if (post.mScreenPosition.x < 400) {
				break;
			}
			host.drag(350, y, 100, y, 0.5);
			host.frames(1);
		}
		// where the sign takes a touch best
		float x = post.mScreenPosition.x;
		// The screen y is flipped and then raised by the sign's on-screen height times its touch
		// anchor.
		float y = 320 - post.mScreenPosition.y - post.getSizeOnScreen().height * post.getTouchAnchorY();

		// too early: the sign only shows the goal
		host.tap(x, y);
		ArrayList<LevelScenarioButton> buttons = new ArrayList<LevelScenarioButton>();
		findButtons(scene.signManager.getPopup(), buttons);
		// Before the goal is reached, the popup holds no scenario buttons.
		assertTrue(buttons.isEmpty());
		// A tap in the middle of the screen closes the popup.
		host.tap(240, 160);
		assertNull(scene.signManager.getPopup());

		// Exactly getChallengeGoal successes fill the sign.
		for (int i = 0; i < levels.getChallengeGoal(); i++) {
			levels.onChallengeSuccess();
		}
		host.tap(x, y);
		findButtons(scene.signManager.getPopup(), buttons);
		assertEquals(3, buttons.size());
		// The chosen option is read before the tap: the second of the three buttons offers entry
		// 1.
		int chosen = levels.getNextScenarioOptions()[1];
		tap(host, buttons.get(1));
		assertNull(scene.signManager.getPopup());

		// the statistics, with a bonus of three stars a sheep; the post-level popup over them
		ShopGuiTest.waitFor(host, StatisticsScreen.class);
		host.frames(0.3);
		host.key(KeyEvent.KEYCODE_BACK);
		// Stars are read before the tap, so the change measures only the bonus. With five sheep,
		// for example, it must be 15.
		int stars = scene.hud.getHappyPoints();
		host.tap(410, 252);
		assertEquals(stars + 3 * scene.getSheepList().size(), scene.hud.getHappyPoints());

		// the next level: the scenario chosen
		ShopGuiTest.waitFor(host, PastureScene.class);
		// The first level change moves the level to 1.
		assertEquals(1, levels.getLevel());
		assertEquals(chosen, scene.getScenario());
	}

	@Test
	public void aLoadedSignIsTheLevelsAgainWithItsProgress() throws Exception {
		ItemHost pasture = Progression.pasture();
		LevelController levels = pasture.scene.levelControl;
		pasture.scene.plantNewLevelSign();
		ItemLevelchangeSign sign = pasture.items(ItemLevelchangeSign.class).get(0);
		// One success gives the sign progress worth saving.
		levels.onChallengeSuccess();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		sign.mSprite.write(new DataOutputStream(bytes));
		// The controller's sign is cleared, so hasLevelSign can only be true again because read
		// registered the loaded sign.
		levels.setLevelSign(null);

		ItemSprite loaded = new ItemSprite(pasture.scene, pasture.graphics);
		assertTrue(loaded.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
		assertTrue(levels.hasLevelSign());
		assertEquals(sign.mProgress, ((ItemLevelchangeSign) loaded.gameItem).mProgress, 0);
	}
}
