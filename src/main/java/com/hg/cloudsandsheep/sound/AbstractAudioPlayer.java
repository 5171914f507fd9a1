package com.hg.cloudsandsheep.sound;

/**
 * A playing sound: volume, fading in and out, pause and resume, and pan and volume following the
 * screen position of its ISoundObject. Fade states: 0 none, 1 fading in, 2 fading out, 3 faded
 * out.
 */
public abstract class AbstractAudioPlayer {

	protected ISoundObject mSoundObject;
	protected float mPrio;

	protected AbstractAudioPlayer(ISoundObject soundObject, float prio) {
		mSoundObject = soundObject;
		mPrio = prio;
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

	public abstract void setVolume(float volume);

	public float getVolume() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Applies a change of the global sound volume.
	 */
	public void onSoundVolumeChanged() {
		throw new UnsupportedOperationException("gap");
	}

	public int getFade() {
		throw new UnsupportedOperationException("gap");
	}

	public void setFade(int fade) {
		throw new UnsupportedOperationException("gap");
	}

	public void setFadeFactor(float factor) {
		throw new UnsupportedOperationException("gap");
	}

	public void setFadeSpeed(float speed) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Advances the fade by one step.
	 */
	public void updateSoundFadeOut() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Sets pan and volume from the screen position of the sound object.
	 */
	public void updateSoundPosition() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Applies the fade to the volume of a sound without position.
	 */
	public void updateSoundWithoutPosition() {
		throw new UnsupportedOperationException("gap");
	}
}
