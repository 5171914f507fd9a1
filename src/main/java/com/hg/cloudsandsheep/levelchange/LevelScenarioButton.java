package com.hg.cloudsandsheep.levelchange;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.ItemGraphics;

/**
 * Icon of a level scenario, shown on the profile slots; active or greyed out.
 */
public class LevelScenarioButton extends CCSprite {

	private ItemGraphics mItemGraphics;
	private int mScenario;
	private boolean mActive;

	public LevelScenarioButton(ItemGraphics itemGraphics, int scenario, boolean active) {
		mItemGraphics = itemGraphics;
		mScenario = scenario;
		mActive = active;
	}
}
