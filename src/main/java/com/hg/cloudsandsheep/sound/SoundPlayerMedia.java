package com.hg.cloudsandsheep.sound;

import android.media.MediaPlayer;

import com.hg.cloudsandsheep.MainGroup;

/**
 * Player over a MediaPlayer, for loops, music and the sounds not held in a SoundPool. The
 * MediaPlayer may be created later on the UI thread by initMediaPlayer.
 */
public class SoundPlayerMedia extends AbstractAudioPlayer {

	private MediaPlayer mMediaPlayer;

	public SoundPlayerMedia(MediaPlayer player, ISoundObject soundObject, float prio) {
		super(soundObject, prio);
		mMediaPlayer = player;
	}

	/**
	 * Creates the MediaPlayer for the raw resource with the given channel volumes.
	 */
	public void initMediaPlayer(MainGroup context, int resId, float leftVolume, float rightVolume) {
		throw new UnsupportedOperationException("gap");
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * Releases the MediaPlayer; may be called more than once.
	 */
	public void cleanup() {
		throw new UnsupportedOperationException("gap");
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
