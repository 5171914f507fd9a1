package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCNode;

/**
 * Train crossing a background row of scenario 14, between startX and the right end of the layer.
 */
public class Train extends CCNode {

	private float mStartX;
	private float mLayerWidth;
	private float mSpriteScale;
	private BackgroundLayer mLayer;

	public Train(float startX, float layerWidth, float spriteScale, BackgroundLayer layer) {
		mStartX = startX;
		mLayerWidth = layerWidth;
		mSpriteScale = spriteScale;
		mLayer = layer;
	}
}
