/*
 * Sprite that shuttles along a background row between a start x and the layer width, turning round
 * at each end. It carries a dimmed, mirrored copy of itself as a shadow child. The constructor
 * sets up both sprites and schedules update, which moves the bus each frame.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;

/**
 * Bus driving along a background row of scenario 15, to and fro between startX and the right
 * end of the layer. It has a shadow like the row's tiles, in the layer's shadow colour.
 */
public class Bus extends CCSprite {

	/** The bus is the one tile of the middle row that the row itself does not place. */
	private static final String FRAME_BUS = "bg9_l2_04.png";

	/** Points a second along the row. */
	private static final float SPEED = 30;

	/** The opacity of a shadow, as the background layer gives it. */
	private static final int OPACITY_SHADOW = 50;

	private float mStartX;
	private float mEndX;
	/** 1 while driving right, -1 while driving left. */
	private int mDirection = 1;
	private CCSprite mShadow;

	public Bus(float startX, float layerWidth, float spriteScale, BackgroundLayer layer) {
		mStartX = startX;
		mEndX = layerWidth;

		initWithSpriteFrameName(FRAME_BUS);
		setAnchorPoint(0.5f, 0);
		setScale(spriteScale);
		setPosition(startX, 0);

		// Anchored at its top and mirrored by the negative Y scale, the shadow reaches down from
		// the wheels, as the row's shadows do.
		float shadowScale = layer.getShadowScale();
		mShadow = CCSprite.spriteWithSpriteFrameName(FRAME_BUS);
		mShadow.setAnchorPoint(0, 1);
		// With a bus height of 40 and a shadow scale of 0.5, the anchor lands at y = -19; the
		// negative scale mirrors the 20-point shadow about it, so it spans y -19 to 1 and overlaps
		// the wheels by one point.
		mShadow.setPosition(0, 1 - contentSize().height * shadowScale);
		mShadow.setScaleY(-shadowScale);
		mShadow.setColor(layer.mShadowColor);
		mShadow.setOpacity(OPACITY_SHADOW);
		addChild(mShadow, -1);

		scheduleUpdate();
	}

	@Override
	public void update(float dt) {
		// dt is in seconds and the speed is 30 points a second, so at 60 frames a second each step
		// moves 0.5 points in the current direction.
		float x = position.x + mDirection * SPEED * dt;
		// At either end the bus turns and faces the other way.
		if (x >= mEndX) {
			x = mEndX;
			mDirection = -1;
		} else if (x <= mStartX) {
			x = mStartX;
			mDirection = 1;
		}
		// Both flips follow the direction every frame, so the shadow always faces the same way as
		// the bus.
		setFlipX(mDirection < 0);
		mShadow.setFlipX(mDirection < 0);
		setPosition(x, 0);
	}
}
