/*
 * The shared base of the sound players. It holds volume, fade and pan, and routes every change
 * through applyVolume, which calls the subclass's setChannelVolumes. Subclasses implement playback
 * and may override getVolumeFactor, as the pooled player does to return 1. They also read
 * mLeftVolume and mRightVolume after applyVolume has run.
 */
package com.hg.cloudsandsheep.sound;

import com.hg.android.CoreGraphics.CGGeometry;

/**
 * A playing sound: volume, fading in and out, pause and resume, and pan and volume following the
 * screen position of its ISoundObject.
 * <p>
 * The gain of each channel is volume x fade factor x the global volume factor x the channel's pan
 * gain; with reverse stereo the two channels swap. Fade states: 0 none, 1 fading in, 2 fading
 * out, 3 faded out. The owners step the fade with updateSoundFadeOut and then apply it with
 * updateSoundPosition or updateSoundWithoutPosition, once a frame.
 */
public abstract class AbstractAudioPlayer {

	/**
	 * setFade lets owners set these states directly, for example to start a fade-out.
	 */
	private static final int FADE_NONE = 0;
	private static final int FADE_IN = 1;
	private static final int FADE_OUT = 2;
	private static final int FADE_DONE = 3;

	/** Fade factor change per updateSoundFadeOut call. */
	private static final float DEFAULT_FADE_SPEED = 0.05f;

	protected ISoundObject mSoundObject;

	/** The volume of the sound itself, 0 to 1; starts as the prio given to playSound. */
	protected float mVolume;

	private int mFade = FADE_NONE;
	/**
	 * 1 is full volume. FADE_IN does not reset this factor, so starting a fade-in from 1 ends on
	 * the first step: 1.05 is clamped to 1 and the state returns to 0.
	 */
	private float mFadeFactor = 1f;
	/**
	 * At the default 0.05, a fade from 1 to 0 or back takes 20 calls.
	 */
	private float mFadeSpeed = DEFAULT_FADE_SPEED;

	/** Pan gains of the left and right channel, 1 for a sound in the middle. */
	protected float mLeftPan = 1f;
	/**
	 * updateSoundPosition recomputes the pans, and subclasses may also set them directly.
	 */
	protected float mRightPan = 1f;

	/** The channel gains last worked out by applyVolume. */
	protected float mLeftVolume;
	protected float mRightVolume;

	protected AbstractAudioPlayer(ISoundObject soundObject, float prio) {
		mSoundObject = soundObject;
		// The prio doubles as the starting volume.
		mVolume = prio;
	}

	public ISoundObject getSoundObject() {
		return mSoundObject;
	}

	public void setSoundObject(ISoundObject soundObject) {
		mSoundObject = soundObject;
	}

	public abstract void start();

	public abstract void stop();

	/**
	 * Pauses the sound; returns whether it was playing.
	 */
	public abstract boolean pause();

	public abstract void resume();

	public abstract boolean isPlaying();

	/** Hands the channel gains to the playing sound. */
	protected abstract void setChannelVolumes(float left, float right);

	/** The global volume factor (sound slider) this player's volume is scaled by. */
	protected float getVolumeFactor() {
		return Sounds.getInstance().getVolumeFactor();
	}

	public float getVolume() {
		return mVolume;
	}

	public void setVolume(float volume) {
		mVolume = volume;
		// Takes effect at once, whereas a fade step waits for the next position or volume update.
		applyVolume();
	}

	/**
	 * Applies a change of the global sound volume.
	 */
	public void onSoundVolumeChanged() {
		applyVolume();
	}

	public int getFade() {
		return mFade;
	}

	public void setFade(int fade) {
		// Only changes the state; the volume is not reapplied here.
		mFade = fade;
	}

	public void setFadeFactor(float factor) {
		mFadeFactor = factor;
	}

	public void setFadeSpeed(float speed) {
		mFadeSpeed = speed;
	}

	/**
	 * Advances the fade by one step: fading in ends at full volume (state 0), fading out ends
	 * silent (state 3). The new factor takes effect with the next update of position or volume.
	 */
	public void updateSoundFadeOut() {
		if (mFade == FADE_IN) {
			// Starting from 0 at speed 0.05, the factor reaches 1 on the 20th call.
			mFadeFactor += mFadeSpeed;
			if (mFadeFactor >= 1f) {
				mFadeFactor = 1f;
				mFade = FADE_NONE;
			}
		} else if (mFade == FADE_OUT) {
			mFadeFactor -= mFadeSpeed;
			if (mFadeFactor <= 0f) {
				mFadeFactor = 0f;
				// State 3 is left for the owners to act on; further calls change nothing.
				mFade = FADE_DONE;
			}
		}
	}

	/**
	 * Sets pan and volume from the screen position of the sound object. The pan runs from -1 at
	 * the left screen edge to 1 at the right one, with the gains Sounds.playSound uses: the far
	 * channel falls as 1/(19.2 d + 1), and off screen both fall.
	 */
	public void updateSoundPosition() {
		if (mSoundObject != null) {
			CGGeometry.CGPoint position = mSoundObject.getScreenPosition();
			float halfWidth = Sounds.getInstance().getScreenWidth() * 0.5f;
			// For example, with a width of 800 the half width is 400, so x = 600 gives pan 0.5.
			float pan = (position.x - halfWidth) / halfWidth;

			// Between 0 and 1 the right gain stays 1 while the left falls: pan 0.5 gives left
			// 1/10.6 ≈ 0.094. Past the right edge both fall: pan 1.5 gives right 1/10.6 ≈ 0.094
			// and left 1/29.8 ≈ 0.034.
			if (pan > 1.0f) {
				mRightPan = panGain(pan - 1.0f);
			} else if (pan < 0.0f) {
				mRightPan = panGain(-pan);
			} else {
				mRightPan = 1.0f;
			}

			if (pan < -1.0f) {
				mLeftPan = panGain(-1.0f - pan);
			} else if (pan > 0.0f) {
				mLeftPan = panGain(pan);
			} else {
				mLeftPan = 1.0f;
			}
		}
		// Without a sound object the last pans are kept, and only volume and fade are applied.
		applyVolume();
	}

	/**
	 * Applies the fade to the volume of a sound without position.
	 */
	public void updateSoundWithoutPosition() {
		applyVolume();
	}

	/** Works out the channel gains and hands them to the sound. */
	protected void applyVolume() {
		// For example, volume 0.8 × fade 0.5 × factor 1 = 0.4; with pans 1 and 0.094 the channels
		// get 0.4 and about 0.038.
		float volume = mVolume * mFadeFactor * getVolumeFactor();
		if (Sounds.getInstance().isReverseStereo()) {
			mLeftVolume = mRightPan * volume;
			mRightVolume = mLeftPan * volume;
		} else {
			mLeftVolume = mLeftPan * volume;
			mRightVolume = mRightPan * volume;
		}
		setChannelVolumes(mLeftVolume, mRightVolume);
	}

	private static float panGain(float distance) {
		// A distance of 0 gives 1, and any positive distance gives less.
		return 1.0f / (distance * 19.2f + 1.0f);
	}
}
