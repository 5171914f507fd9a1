package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.levelchange.LevelScenarioButton;
import com.hg.cloudsandsheep.player.Popup;
import com.hg.cloudsandsheep.player.Progression;
import com.hg.cloudsandsheep.scenes.LevelController;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

/** Job 33: the level-change sign, filled by the challenges, and the next scenario chosen on it. */
@RunWith(RobolectricTestRunner.class)
public class ItemLevelchangeSignTest {

	/** Notes the scenario the flock moves on to, in place of the move itself. */
	public static class Levels extends LevelController {
		int nextScenario = -1;

		@Override
		public void advanceLevel(int scenario) {
			nextScenario = scenario;
		}
	}

	private final ItemHost pasture = Progression.pasture();
	private final PastureScene scene = pasture.scene;
	private final Levels levels = new Levels();

	private ItemLevelchangeSign plantSign() {
		levels.setScene(scene);
		scene.levelControl = levels;
		scene.plantNewLevelSign();
		return pasture.items(ItemLevelchangeSign.class).get(0);
	}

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

	@Test
	public void theFullSignOffersThreeScenariosAndTheChosenOneComesNext() {
		ItemLevelchangeSign sign = plantSign();
		MachineHost.tap(sign.mSprite);
		scene.signManager.getPopup().onTap(CGGeometry.CGPointMake(1, 1));
		assertEquals("the goal is only shown", -1, levels.nextScenario);

		for (int i = 0; i < levels.getChallengeGoal(); i++) {
			levels.onChallengeSuccess();
		}
		assertEquals(1, sign.mProgress, 0);
		MachineHost.tap(sign.mSprite);
		Popup popup = scene.signManager.getPopup();
		ArrayList<LevelScenarioButton> buttons = new ArrayList<LevelScenarioButton>();
		findButtons(popup, buttons);
		assertEquals(3, buttons.size());
		CGGeometry.CGSize size = buttons.get(1).contentSize();
		popup.onTap(buttons.get(1).convertToWorldSpace(CGGeometry.CGPointMake(0.5f * size.width, 0.5f * size.height)));

		assertNull(scene.signManager.getPopup());
		assertEquals(levels.getNextScenarioOptions()[1], levels.nextScenario);
	}

	@Test
	public void aLoadedSignIsTheLevelsAgainWithItsProgress() throws Exception {
		ItemLevelchangeSign sign = plantSign();
		levels.onChallengeSuccess();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		sign.mSprite.write(new DataOutputStream(bytes));
		levels.setLevelSign(null);

		ItemSprite loaded = new ItemSprite(scene, pasture.graphics);
		assertTrue(loaded.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
		assertTrue(levels.hasLevelSign());
		assertEquals(sign.mProgress, ((ItemLevelchangeSign) loaded.gameItem).mProgress, 0);
	}
}
