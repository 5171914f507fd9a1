/*
 * Wraps one MediaPlayer, whose field is null in two cases: before initMediaPlayer creates it, and
 * after cleanup or a failed creation. mReleased tells these cases apart. Both fields are volatile
 * because the UI thread creates and releases the player while the game thread starts, pauses and
 * sets the volume. Each method copies the field to a local once, so a concurrent cleanup cannot
 * null it between the check and the use. IllegalStateException from the player is swallowed and
 * treated as not playing. stop hands the teardown to Sounds.
 */
package com.hg.cloudsandsheep.sound;

import android.media.MediaPlayer;

import com.hg.cloudsandsheep.MainGroup;

/**
 * Player over a MediaPlayer, for loops, music and the sounds not held in a SoundPool. The
 * MediaPlayer may be created later on the UI thread by initMediaPlayer; until then the volume is
 * only kept, and the sound counts as playing. Once cleaned up, the player is done for good.
 */
public class SoundPlayerMedia extends AbstractAudioPlayer {

	private volatile MediaPlayer mMediaPlayer;

	/**
	 * Tells a player not yet created from one released or failed when mMediaPlayer is null;
	 * isPlaying reads it.
	 */
	private volatile boolean mReleased = false;

	/**
	 * The player may be null here, to be created later by initMediaPlayer.
	 */
	public SoundPlayerMedia(MediaPlayer player, ISoundObject soundObject, float prio) {
		super(soundObject, prio);
		mMediaPlayer = player;
	}

	/**
	 * Creates the MediaPlayer for the raw resource with the given channel (pan) gains and applies
	 * the current volume. A resource that cannot be played lowers Sounds' cap on sounds and
	 * leaves an empty MediaPlayer, on which starting fails quietly; the entry is then removed at
	 * the next Sounds.updateSounds.
	 */
	public void initMediaPlayer(MainGroup context, int resId, float leftVolume, float rightVolume) {
		// The channel gains are stored as pans, so applyVolume multiplies them by volume, fade and
		// the global factor.
		mLeftPan = leftVolume;
		mRightPan = rightVolume;

		MediaPlayer player = MediaPlayer.create(context, resId);
		if (player == null) {
			// From here isPlaying reports false.
			mReleased = true;
			Sounds sounds = Sounds.getInstance();
			sounds.onStartError();
			sounds.mSoundsScheduledRemoval.add(this);
			return;
		}
		mMediaPlayer = player;
		// The volume kept while no player existed now reaches the new one.
		applyVolume();
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * Releases the MediaPlayer; may be called more than once.
	 */
	public void cleanup() {
		mReleased = true;
		MediaPlayer player = mMediaPlayer;
		// Cleared before the release, so other threads that copy the field see null rather than a
		// released player.
		mMediaPlayer = null;
		if (player != null) {
			player.release();
		}
	}

	/** Starts or restarts the sound. */
	@Override
	public void start() {
		MediaPlayer player = mMediaPlayer;
		if (player != null) {
			try {
				player.start();
			} catch (IllegalStateException e) {
			}
		}
	}

	/**
	 * Ends the sound: it is released on the UI thread and leaves Sounds' list of sounds.
	 */
	@Override
	public void stop() {
		Sounds.getInstance().stopSoundNow(this);
	}

	@Override
	public boolean pause() {
		MediaPlayer player = mMediaPlayer;
		if (player != null) {
			try {
				if (player.isPlaying()) {
					player.pause();
					return true;
				}
			} catch (IllegalStateException e) {
			}
		}
		return false;
	}

	@Override
	public void resume() {
		// MediaPlayer.start continues a paused sound from where it stopped.
		start();
	}

	@Override
	public boolean isPlaying() {
		MediaPlayer player = mMediaPlayer;
		if (player == null) {
			// not created yet: it is about to start
			return !mReleased;
		}
		try {
			return player.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	@Override
	protected void setChannelVolumes(float left, float right) {
		MediaPlayer player = mMediaPlayer;
		// Before the player exists, the gains stay only in the fields; initMediaPlayer applies
		// them later.
		if (player != null) {
			try {
				player.setVolume(left, right);
			} catch (IllegalStateException e) {
			}
		}
	}
}
