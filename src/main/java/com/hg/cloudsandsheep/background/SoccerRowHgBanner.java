/*
 * Plain sprite on one fixed banner frame, whichever scene or shadow flag it is built with.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Banner of the middle row of the soccer scenario (12), repeated every 227 points; the row tints
 * the shadow twin itself.
 */
public class SoccerRowHgBanner extends CCSprite {

	public SoccerRowHgBanner(PastureScene scene, boolean isShadow) {
		initWithSpriteFrameName("bg_soccer_l2_banner.png");
	}
}
