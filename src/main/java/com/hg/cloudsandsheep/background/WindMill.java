/*
 * Sprite built on a given body frame, with a sails child that update turns every frame at a speed
 * taken from the scene's wind. For the shadow copy, only the sails are darkened here, to black at
 * the shadow opacity.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Animated windmill of the scenario 9 background, built on the given body frame. Its sails turn
 * with the pasture's wind: faster the stronger it blows, and the way it blows.
 * The background layer tints its shadow twin black; the sails, a child, are tinted here.
 */
public class WindMill extends CCSprite {

	/** Frame of the sails, the second part of the body frame "bg1_l1_3a.png". */
	private static final String FRAME_SAILS = "bg1_l1_3b.png";

	/** Where the sails turn, as a share of the body's size. */
	private static final float SAILS_X = 0.5f;
	private static final float SAILS_Y = 0.8f;

	/** Degrees a second that the sails turn without wind. */
	private static final float SAILS_SPEED_MIN = 20;
	/** Degrees a second that the sails turn more for each unit of wind speed. */
	private static final float SAILS_SPEED_WIND = 4;

	/** The opacity of a shadow, as the background layer gives it. */
	private static final int OPACITY_SHADOW = 50;

	private PastureScene mScene;
	private CCSprite mSails;

	public WindMill(PastureScene scene, CCSpriteFrame bodyFrame, boolean isShadow) {
		mScene = scene;
		initWithSpriteFrame(bodyFrame);

		mSails = CCSprite.spriteWithSpriteFrameName(FRAME_SAILS);
		mSails.setAnchorPoint(0.5f, 0.5f);
		// The sails pivot at their centre, placed at half the body's width and 80% of its height.
		mSails.setPosition(contentSize().width * SAILS_X, contentSize().height * SAILS_Y);
		if (isShadow) {
			mSails.setColor(0, 0, 0);
			mSails.setOpacity(OPACITY_SHADOW);
		}
		addChild(mSails, 1);

		scheduleUpdate();
	}

	@Override
	public void update(float dt) {
		float wind = mScene.getWindSpeed();
		// The speed grows with the wind's size whatever its sign; for example, wind -5 gives 20 +
		// 5 * 4 = 40 degrees a second.
		float speed = SAILS_SPEED_MIN + Math.abs(wind) * SAILS_SPEED_WIND;
		// Rotation is clockwise; a wind from the left turns the sails clockwise.
		float direction = wind < 0 ? -1 : 1;
		// The remainder keeps the angle between -360 and 360; at 40 degrees a second and dt 0.05,
		// each frame turns the sails 2 degrees.
		mSails.setRotation((mSails.rotation() + direction * speed * dt) % 360);
	}
}
