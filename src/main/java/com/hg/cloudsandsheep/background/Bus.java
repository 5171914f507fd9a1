package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;

/**
 * Bus driving along a background row of scenario 15, between startX and the right end of the
 * layer.
 */
public class Bus extends CCSprite {

	private float mStartX;
	private float mLayerWidth;
	private float mSpriteScale;
	private BackgroundLayer mLayer;

	public Bus(float startX, float layerWidth, float spriteScale, BackgroundLayer layer) {
		mStartX = startX;
		mLayerWidth = layerWidth;
		mSpriteScale = spriteScale;
		mLayer = layer;
	}
}
