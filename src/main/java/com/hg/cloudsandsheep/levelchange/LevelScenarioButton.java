/*
 * The constructor stores the graphics supply, the scenario index and the active flag; init then
 * copies the scenario's icon frame into the sprite and tints it when inactive.
 */
package com.hg.cloudsandsheep.levelchange;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.ItemGraphics;

/**
 * Icon of a level scenario, shown on the profile slots; active or greyed out. Built by init().
 */
public class LevelScenarioButton extends CCSprite {

	/** Tint of an inactive icon. */
	private static final int GREY = 160;

	private ItemGraphics mItemGraphics;
	private int mScenario;
	private boolean mActive;

	public LevelScenarioButton(ItemGraphics itemGraphics, int scenario, boolean active) {
		mItemGraphics = itemGraphics;
		mScenario = scenario;
		mActive = active;
	}

	@Override
	public void init() {
		super.init();
		// What initWithSpriteFrame does, but without initWithTexture, which calls init again.
		CCSpriteFrame frame = mItemGraphics.getLevelScenarioIcon(mScenario);
		setTexture(frame.texture());
		setTextureRect(frame.rect());
		setDisplayFrame(frame);
		if (!mActive) {
			// The same value of 160 out of 255 on every channel darkens all colours alike.
			setColor(GREY, GREY, GREY);
		}
	}
}
