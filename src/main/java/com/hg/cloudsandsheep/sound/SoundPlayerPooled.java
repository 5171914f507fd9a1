package com.hg.cloudsandsheep.sound;

import android.media.SoundPool;

/**
 * Player of a short effect held in a SoundPool.
 */
public class SoundPlayerPooled extends AbstractAudioPlayer {

	private SoundPool mPool;
	private Sounds.PoolInfo mInfo;
	/** -1 loops forever, 0 plays once. */
	private int mLoop;
	private int mPriority;

	public SoundPlayerPooled(SoundPool pool, Sounds.PoolInfo info, float prio, int loop) {
		super(null, prio);
		mPool = pool;
		mInfo = info;
		mLoop = loop;
	}

	public void setPriority(int priority) {
		mPriority = priority;
	}

	@Override
	public void start() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void stop() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public boolean pause() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void resume() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public boolean isPlaying() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void setVolume(float volume) {
		throw new UnsupportedOperationException("gap");
	}
}
