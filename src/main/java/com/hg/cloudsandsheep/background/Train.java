/*
 * A node that holds wagon and engine sprites in a row, each with a dimmed, mirrored shadow child,
 * and that update moves to the right each frame. The train starts with its front at startX and
 * runs until its position passes the layer width. It then jumps back to the start and waits a
 * fixed pause. The constructor lays out the parts, sizes and scales the node, and schedules the
 * updates.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;

/**
 * Train crossing a background row of scenario 14, between startX and the right end of the layer.
 * It comes in at startX, drives right until it has left the row, and after a pause the next
 * one comes. Engine and wagons have shadows like the row's tiles, in the layer's shadow colour.
 */
public class Train extends CCNode {

	private static final String FRAME_ENGINE = "bg8_train_engine.png";
	private static final String FRAME_WAGON = "bg8_train_wagon.png";
	private static final int WAGON_COUNT = 3;

	/** Points a second along the row. */
	private static final float SPEED = 50;
	/** Seconds between one train leaving the row and the next coming in. */
	private static final float PAUSE = 10;

	/** The opacity of a shadow, as the background layer gives it. */
	private static final int OPACITY_SHADOW = 50;

	private float mStartX;
	private float mEndX;
	/** Length of the train at its scale. */
	private float mLength;
	/** Seconds until the next train comes in. */
	private float mPause = 0;

	public Train(float startX, float layerWidth, float spriteScale, BackgroundLayer layer) {
		mStartX = startX;
		mEndX = layerWidth;
		init();

		// Wagons first, the engine in front: the train drives right.
		float x = 0;
		float height = 0;
		// Three wagons at i 0..2 and the engine at i 3, each placed where the previous one ends,
		// so x ends as the sum of their widths.
		for (int i = 0; i <= WAGON_COUNT; i++) {
			String frame = i < WAGON_COUNT ? FRAME_WAGON : FRAME_ENGINE;
			CCSprite part = CCSprite.spriteWithSpriteFrameName(frame);
			part.setAnchorPoint(0, 0);
			part.setPosition(x, 0);
			addChild(part);
			addShadow(part, frame, layer);
			x += part.contentSize().width;
			height = Math.max(height, part.contentSize().height);
		}
		setContentSize(x, height);
		setScale(spriteScale);
		// The content size is unscaled, so the length on screen is x times the scale; for example,
		// 300 at 0.5 is 150.
		mLength = x * spriteScale;

		// The train starts one length before startX, so the engine's front is just at startX.
		setPosition(mStartX - mLength, 0);
		scheduleUpdate();
	}

	/**
	 * Anchored at its top and mirrored by the negative Y scale, a shadow reaches down from the
	 * wheels, as the row's shadows do.
	 */
	private void addShadow(CCSprite part, String frame, BackgroundLayer layer) {
		float shadowScale = layer.getShadowScale();
		CCSprite shadow = CCSprite.spriteWithSpriteFrameName(frame);
		shadow.setAnchorPoint(0, 1);
		shadow.setPosition(0, 1 - part.contentSize().height * shadowScale);
		shadow.setScaleY(-shadowScale);
		shadow.setColor(layer.mShadowColor);
		shadow.setOpacity(OPACITY_SHADOW);
		part.addChild(shadow, -1);
	}

	@Override
	public void update(float dt) {
		// During the pause the train waits at its start place; even the frame that takes the pause
		// to 0 or below doesn't move it.
		if (mPause > 0) {
			mPause -= dt;
			return;
		}
		float x = position.x + SPEED * dt;
		// Once the last wagon has passed the end, the next train waits at the start.
		if (x > mEndX) {
			x = mStartX - mLength;
			mPause = PAUSE;
		}
		setPosition(x, 0);
	}
}
