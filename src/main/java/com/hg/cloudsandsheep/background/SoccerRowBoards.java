/*
 * Sprite whose frame name is built from the index: index 0 gives bg_soccer_l1_01.png and index 5
 * gives bg_soccer_l1_06.png.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Advertising board of the front row of the soccer scenario (12). The index, 0 to 5, picks the
 * board; the row lines them up 134 apart and tints the shadow twin itself.
 */
public class SoccerRowBoards extends CCSprite {

	public SoccerRowBoards(PastureScene scene, int index, boolean isShadow) {
		initWithSpriteFrameName("bg_soccer_l1_0" + (index + 1) + ".png");
	}
}
