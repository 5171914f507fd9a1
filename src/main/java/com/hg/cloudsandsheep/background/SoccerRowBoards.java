package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Advertising board of the front row of the soccer scenario (12). The index, 0 to 5, picks the
 * board; the shadow variant is drawn in the layer's shadow colour.
 */
public class SoccerRowBoards extends CCSprite {

	private PastureScene mScene;
	private int mIndex;
	private boolean mIsShadow;

	public SoccerRowBoards(PastureScene scene, int index, boolean isShadow) {
		mScene = scene;
		mIndex = index;
		mIsShadow = isShadow;
	}
}
