/*
 * Runs a sprite effect through its whole life. The constructor fetches the frames and a default
 * lifetime, and spawnAtWorld places and scales the effect and adds it to the scene. The scheduled
 * update then counts the life down, steps the frames, moves the height and x, fades the effect and
 * finally removes the node. Subclasses change the loop, lifetime, speed and fade fields in their
 * constructors or right after spawning. The screen position is always recomputed from the world
 * position through the scene camera.
 */
package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * One-shot frame effect of a given frame set at a point of the pasture: it plays its frames once
 * and goes. The effects that move (poison bubbles, water drops, exclamation marks) build on it:
 * they loop their frames for a lifetime, rise or fall, drift and fade out at the end. An effect
 * puts itself into the scene and takes itself out; the scene keeps no list of them.
 * <p>
 * Frame sets (FxFrameSupply): 1 lightning on the ground, 2 dust of a landing sheep, 3 its flare,
 * 4 the puff of a tail shot, 8 poison bubble, 11 water drop, 13 rain drops hitting a sheep,
 * 15 exclamation mark.
 */
public class SimpleFx extends CCSprite {

	/** Seconds each frame shows. */
	protected static final float FRAME_TIME = 0.1f;

	protected PastureScene mScene;
	/** The effect's frame set in the FxFrameSupply. */
	protected int mFrameSet;
	protected CCSpriteFrame[] mFrames;
	protected int mFrameIndex = 0;
	protected float mFrameTime = 0;
	/** Whether the frames loop over the lifetime rather than play once. */
	protected boolean mLoop = false;

	protected CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
	protected CGGeometry.CGPoint mScreenPosition = new CGGeometry.CGPoint();
	/** Height above the ground, and its speed; the drift over the ground. */
	protected float mHeight;
	protected float mSpeedZ = 0;
	protected float mSpeedX = 0;
	/** Pull on the height, per second squared; negative pulls down. */
	protected float mAccelZ = 0;
	/** Scale by depth times the scale the effect was spawned with. */
	protected float mScaleFactor = 1;

	/** Seconds left, and how many of the last ones fade the effect out. */
	protected float mLifeTime;
	protected float mFadeTime = 0;

	public SimpleFx(PastureScene scene, int frameSet) {
		super();
		mScene = scene;
		mFrameSet = frameSet;
		mFrames = scene.getFxFrameSupply().getFx(frameSet);
		// The default lifetime shows each frame once: 6 frames give 0.6 seconds.
		mLifeTime = mFrames.length * FRAME_TIME;
	}

	/**
	 * Starts the effect at a world position and height, mirrored if reverseX, drawn in front of
	 * the things standing at its y (or behind them), at the given scale.
	 */
	public void spawnAtWorld(float x, float y, float z, boolean reverseX, boolean inFront, float scale) {
		initWithSpriteFrame(mFrames[0]);
		setAnchorPoint(0.5f, 0f);
		setFlipX(reverseX);
		mWorldPosition.set(x, y);
		mHeight = z;
		// The depth scale shrinks with y: at y 0 it is 1.1 times scale, and at the full pasture
		// height it is 0.85 times scale.
		mScaleFactor = (1.1f - 0.25f * y / mScene.getPastureHeight()) * scale;
		setScale(mScaleFactor);
		forcePositionUpdate();
		// A larger y draws further back, and the plus or minus 1 puts the effect just in front of
		// or just behind objects at the same rounded y.
		mScene.addChild(this, -Math.round(y) + (inFront ? 1 : -1));
	}

	protected void forcePositionUpdate() {
		mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mScreenPosition);
		// The height lifts the sprite on screen and is scaled by the same depth factor as the
		// sprite.
		setPosition(mScreenPosition.x, mScreenPosition.y + mHeight * mScaleFactor);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Updates run only while the node is in the scene, so the addChild in spawnAtWorld is what
		// starts them.
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		unscheduleUpdate();
		super.onExit();
	}

	@Override
	public void update(float dt) {
		mLifeTime -= dt;
		if (mLifeTime <= 0) {
			removeFromParentAndCleanup(true);
			// Returning at once means a removed effect is not moved or faded again.
			return;
		}
		mFrameTime += dt;
		if (mFrameTime >= FRAME_TIME) {
			// Subtracting keeps the leftover time, but at most one frame steps per update even
			// when dt spans several frames.
			mFrameTime -= FRAME_TIME;
			int next = mFrameIndex + 1;
			// Without mLoop the last frame holds until the lifetime ends; with it the index wraps
			// back to 0 through the modulo.
			if (next < mFrames.length || mLoop) {
				mFrameIndex = next % mFrames.length;
				setDisplayFrame(mFrames[mFrameIndex]);
			}
		}
		// The speed takes the acceleration before the height takes the speed.
		mSpeedZ += mAccelZ * dt;
		mHeight += mSpeedZ * dt;
		mWorldPosition.x += mSpeedX * dt;
		if (mLifeTime < mFadeTime) {
			// Opacity falls linearly across the fade: 0.2 seconds left of a 0.4 second fade gives
			// round(127.5) = 128.
			setOpacity(Math.round(255 * mLifeTime / mFadeTime));
		}
		forcePositionUpdate();
	}
}
