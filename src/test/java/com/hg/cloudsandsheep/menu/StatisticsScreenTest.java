/*
 * Plays from the main menu into a new pasture and opens the statistics from the pause screen. It
 * reads the digit sprites of the screen's private number nodes by reflection and frame comparison.
 * It then checks that a tap beside the exit keeps the screen, and that the exit button returns to
 * the same pasture.
 */
package com.hg.cloudsandsheep.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.util.ReflectionHelpers.getField;

import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 20: the statistics screen of the pause screen, over the pasture it counts. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsScreenTest {

	/** The number the digit sprites in the node show, laid out from the right. */
	private static int shown(CCNode number) {
		// Children are read from the last to the first, each sprite adding the digit whose frame
		// it shows, so the first child is the ones digit: children showing 7 then 2 give 2, then
		// 2*10+7 = 27. A sprite that shows no digit frame adds nothing.
		int value = 0;
		for (int i = number.children().size() - 1; i >= 0; i--) {
			for (int d = 0; d < 10; d++) {
				if (((CCSprite) number.children().get(i)).isFrameDisplayed(
						CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("score_" + d + ".png"))) {
					value = value * 10 + d;
				}
			}
		}
		return value;
	}

	@Test
	public void thePauseScreensStatisticsCountTheFlockByMoodAndTheirButtonCloses() {
		MenuHost m = MenuHost.startToMenu();
		// The start button; waitFor then frames until the pasture runs.
		m.tapAndWait(m.menu().getTouchables().get(0));
		m.waitFor(PastureScene.class);
		PastureScene pasture = (PastureScene) m.running();

		// A tap in the top-left corner, after which the pause screen's stats button is looked for
		// under the running scene.
		m.host.tap(24, 24);
		// This uses tap, not tapAndWait, because the statistics screen is expected as the running
		// scene at once.
		m.tap(MenuHost.find(m.running(), pasture.menuFrameSupply.getPauseButtonStats()));
		StatisticsScreen screen = (StatisticsScreen) m.running();
		// the new flock of three, none happy or angry yet, on the first level
		assertEquals(0, shown((CCNode) getField(screen, "mNumberHappy")));
		assertEquals(3, shown((CCNode) getField(screen, "mNumberNormal")));
		assertEquals(0, shown((CCNode) getField(screen, "mNumberAngry")));
		assertEquals(1, m.count("\"Level 1\""));

		// a tap beside the button only shows the whole chart
		m.host.tap(200, 160);
		assertSame(screen, m.running());
		m.tap(MenuHost.find(screen, CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_button_exit.png")));
		assertSame(pasture, m.running());
	}
}
