/*
 * Wraps one SoundPool stream. start applies the volume and plays with the resulting channel gains.
 * mStreamId is 0 until start and again after stop, and every pool call is guarded by it. mPaused
 * lets pause and resume toggle the stream.
 */
package com.hg.cloudsandsheep.sound;

import android.media.SoundPool;

/**
 * Player of a short effect held in a SoundPool. Its volume already carries the global volume
 * factor (Sounds.playSound sets it so), and a SoundPool does not tell when a sound has ended, so a
 * started sound counts as playing until it is stopped or paused.
 */
public class SoundPlayerPooled extends AbstractAudioPlayer {

	private SoundPool mPool;
	private Sounds.PoolInfo mInfo;
	/** -1 loops forever, 0 plays once. */
	private int mLoop;
	/**
	 * Passed to SoundPool.play; it must be set before start and is 0 until then.
	 */
	private int mPriority;
	/** The stream SoundPool.play returned, 0 while not started. */
	private int mStreamId = 0;
	private boolean mPaused = false;

	public SoundPlayerPooled(SoundPool pool, Sounds.PoolInfo info, float prio, int loop) {
		// With no sound object, updateSoundPosition keeps both pans at 1 and only the volume
		// applies.
		super(null, prio);
		mPool = pool;
		mInfo = info;
		mLoop = loop;
	}

	public void setPriority(int priority) {
		mPriority = priority;
	}

	@Override
	protected float getVolumeFactor() {
		return 1f;
	}

	/** Plays the pool's sound (PoolInfo.streamId holds the id SoundPool.load gave it). */
	@Override
	public void start() {
		// Works out mLeftVolume and mRightVolume for play; setChannelVolumes does nothing yet,
		// because the stream id is still 0.
		applyVolume();
		// A rate of 1 plays at normal speed. If play returns 0, the player simply counts as not
		// playing.
		mStreamId = mPool.play(mInfo.streamId, mLeftVolume, mRightVolume, mPriority, mLoop, 1f);
		mPaused = false;
	}

	@Override
	public void stop() {
		if (mStreamId != 0) {
			mPool.stop(mStreamId);
			// Reset so later volume, pause and resume calls leave the stopped stream alone.
			mStreamId = 0;
		}
	}

	@Override
	public boolean pause() {
		if (isPlaying()) {
			mPool.pause(mStreamId);
			mPaused = true;
			return true;
		}
		return false;
	}

	@Override
	public void resume() {
		if (mStreamId != 0 && mPaused) {
			mPool.resume(mStreamId);
			mPaused = false;
		}
	}

	@Override
	public boolean isPlaying() {
		return mStreamId != 0 && !mPaused;
	}

	@Override
	protected void setChannelVolumes(float left, float right) {
		if (mStreamId != 0) {
			mPool.setVolume(mStreamId, left, right);
		}
	}
}
