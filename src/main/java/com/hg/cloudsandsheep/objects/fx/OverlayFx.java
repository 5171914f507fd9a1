/*
 * Base for effects drawn as child sprites of a sheep. update advances the frame loop and counts
 * down mDuration. Once fading has begun, it lowers the opacity until the sprite removes itself and
 * marks itself finished. Subclasses choose frames through setFrames and react to the sheep in
 * updateDirection. Fading starts from fadeOut or from the duration running out, whichever comes
 * first. setFrames must run before the effect enters the scene, because update cycles mFrames.
 */
package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

/**
 * Effect drawn over a sheep (sleep, smoke), as a child of the sheep: it loops its frames, follows
 * the sheep's direction and the wind, and fades out when told to or when its time is up. Once
 * faded it takes itself off the sheep and is finished.
 */
public abstract class OverlayFx extends CCSprite {

	/** Seconds each frame shows. */
	private static final float FRAME_TIME = 0.2f;
	/** Seconds the fading out takes. */
	private static final float FADE_TIME = 0.5f;

	protected FxFrameSupply mFrameSupply;
	protected CCSpriteFrame[] mFrames;
	private int mFrameIndex = 0;
	private float mFrameTime = 0;

	/** Seconds until the effect fades out by itself; infinite while the sheep decides. */
	protected float mDuration = Float.POSITIVE_INFINITY;
	/** Seconds left of the fading; negative while the effect does not fade. */
	private float mFadeTime = -1;
	private boolean mFinished = false;

	public OverlayFx(FxFrameSupply frameSupply) {
		super();
		mFrameSupply = frameSupply;
	}

	/** Shows the given frames from now on, starting with the first. */
	protected void setFrames(CCSpriteFrame[] frames) {
		// The first call initialises the sprite with a frame. Later calls only switch the
		// displayed frame, so a running effect can change its animation.
		if (mFrames == null) {
			initWithSpriteFrame(frames[0]);
		} else {
			setDisplayFrame(frames[0]);
		}
		mFrames = frames;
		mFrameIndex = 0;
	}

	/** Fades the effect out; it is finished afterwards. */
	public void fadeOut() {
		// A second call while fading does nothing, so repeated calls do not restart the fade.
		if (mFadeTime < 0) {
			mFadeTime = FADE_TIME;
		}
	}

	/** Whether the effect is over and can be removed. */
	public boolean isFinished() {
		return mFinished;
	}

	/**
	 * Follows the sheep's direction (1 faces right, the sheep then draws mirrored) and the wind.
	 * @param drenched whether the sheep is wet
	 */
	public abstract void updateDirection(int direction, float windSpeed, boolean drenched);

	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		unscheduleUpdate();
		super.onExit();
	}

	@Override
	public void update(float dt) {
		mFrameTime += dt;
		if (mFrameTime >= FRAME_TIME) {
			mFrameTime -= FRAME_TIME;
			mFrameIndex = (mFrameIndex + 1) % mFrames.length;
			setDisplayFrame(mFrames[mFrameIndex]);
		}
		// With the infinite default, subtracting leaves the value infinite, so the effect fades
		// only when told to.
		mDuration -= dt;
		if (mDuration <= 0) {
			fadeOut();
		}
		if (mFadeTime >= 0) {
			mFadeTime -= dt;
			if (mFadeTime <= 0) {
				// mFinished is set in the same step as the removal, so isFinished turns true
				// exactly when the sprite leaves the sheep.
				mFinished = true;
				removeFromParentAndCleanup(true);
			} else {
				// Worked example: with 0.2 s of fading left, the opacity is round(255 * 0.4) =
				// 102.
				setOpacity(Math.round(255 * mFadeTime / FADE_TIME));
			}
		}
	}
}
