/*
 * Tests tile-grid actions and the orbit camera by calling update directly with a progress fraction
 * between 0 and 1, without ticking the scheduler. The target is a plain node created after
 * GLStage.setUp. A tile counts as turned off when isOff finds its checked corner coordinates all
 * at zero.
 */
package com.hg.android.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCActionGrid.CCGridAction;
import com.hg.android.cocos2d.CCActionTileGrid.CCFadeOutTRTiles;
import com.hg.android.cocos2d.CCActionTileGrid.CCTurnOffTiles;
import com.hg.android.cocos2d.CCTypes.ccQuad3;
import com.hg.android.cocos2d.support.GLStage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCActionTileGridTest {

	private CCNode mScene;

	@Before
	public void setUp() {
		GLStage.setUp();
		mScene = CCNode.node(CCNode.class);
	}

	private static boolean isOff(ccQuad3 q) {
		// Checks six coordinates: both of bl and of tr, x of br and y of tl.
		return q.bl.x == 0 && q.bl.y == 0 && q.tr.x == 0 && q.tr.y == 0 && q.br.x == 0 && q.tl.y == 0;
	}

	@Test
	public void fadeOutFrontTurnsOffShrinksAndKeepsTiles() {
		CCFadeOutTRTiles fade = CCGridAction.actionWithSize(CCFadeOutTRTiles.class, CCTypes.ccg(4, 4), 1);
		// startWithTarget binds the action to mScene before update is called, so tile and
		// originalTile can be read.
		fade.startWithTarget(mScene);

		// half way the front is at x + y = 4: behind it tiles are off, on it they shrink
		fade.update(0.5f);
		// Tile (0,0) has x + y = 0, well behind the front, so it is off.
		assertTrue(isOff(fade.tile(CCTypes.ccg(0, 0))));
		ccQuad3 shrunk = fade.tile(CCTypes.ccg(1, 2));
		ccQuad3 whole = fade.originalTile(CCTypes.ccg(1, 2));
		// The shrunk tile's bottom-left has moved right and its top edge has moved down compared
		// with originalTile.
		assertTrue(shrunk.bl.x > whole.bl.x && shrunk.tr.y < whole.tr.y);
		// Tile (3,3), ahead of the front, keeps its original top-right x.
		assertEquals(fade.originalTile(CCTypes.ccg(3, 3)).tr.x, fade.tile(CCTypes.ccg(3, 3)).tr.x, 0.001f);
	}

	@Test
	public void turnOffTilesTurnsOffItsShareOfTheTiles() {
		CCTurnOffTiles off = CCGridAction.actionWithSize(CCTurnOffTiles.class, CCTypes.ccg(4, 4), 1);
		off.startWithTarget(mScene);

		off.update(0.5f);
		int count = 0;
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				if (isOff(off.tile(CCTypes.ccg(x, y)))) {
					count++;
				}
			}
		}
		// Half way through, half of the 16 tiles, which is 8, are turned off.
		assertEquals(8, count);
	}

	@Test
	public void orbitCameraPutsTheEyeOnItsSphere() {
		// the flip transitions turn a scene by 90 degrees around the y axis
		CCActionCamera.CCOrbitCamera orbit = CCActionCamera.CCOrbitCamera.actionWithDuration(
				CCActionCamera.CCOrbitCamera.class, 1, 1, 0, 0, 90, 0, 0);
		// At update(1) the eye has turned 90 degrees from the z axis to the x axis, at the
		// camera's eye distance.
		orbit.startWithTarget(mScene);

		orbit.update(1);
		CCCamera camera = mScene.camera();
		assertTrue(camera.dirty());
		// So eyeX equals getZEye, eyeZ is 0, and the camera is marked dirty.
		assertEquals(CCCamera.getZEye(), camera.eyeX_, 1e-9f);
		assertEquals(0, camera.eyeZ_, 1e-9f);
	}
}
