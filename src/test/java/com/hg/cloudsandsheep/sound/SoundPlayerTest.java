/*
 * Tests the players Sounds hands out, reading the volumes set on them through Robolectric's
 * MediaPlayer and SoundPool shadows. setUp ends any earlier launch and rebuilds Sounds on a new
 * MainGroup with normal stereo and a 480-wide screen. It also gives every media file a 1000 ms
 * length with no preparation delay, so the shadow player prepares and plays. Music goes through
 * SoundPlayerMedia, whose MediaPlayer is made on the main looper, so play idles that looper before
 * returning. The tests cover volumes from pan, stereo reversal and slider, fades, the source's
 * screen x, pause and resume, and a pooled sound's volume, priority and loop.
 */
package com.hg.cloudsandsheep.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.MainGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The players Sounds drives: channel gains, stereo reversal, fades, position and app pause. */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

	/**
	 * The first menu music, used as the sound for every test, pooled or not.
	 */
	private static final int MUSIC = Sounds.LIST_MUSIC_MENU[0];

	private Sounds mSounds;

	/** A sound source standing at a screen x. */
	private static class Source implements ISoundObject {
		/**
		 * Moved by the tests, since the player reads it through getScreenPosition.
		 */
		final CGGeometry.CGPoint position = new CGGeometry.CGPoint();
		/**
		 * The last player passed to releaseSound, kept for inspection.
		 */
		AbstractAudioPlayer released;

		public CGGeometry.CGPoint getScreenPosition() {
			return position;
		}

		public void releaseSound(AbstractAudioPlayer player) {
			released = player;
		}
	}

	@Before
	public void setUp() {
		// the game's sounds are made anew, so the last launch is ended first
		Host.cleanStart();
		MainGroup main = Robolectric.buildActivity(MainGroup.class).get();
		// The purge drops the instance a previous test left, so init builds a new one on this
		// MainGroup.
		Sounds.purge();
		Sounds.init(main);
		mSounds = Sounds.getInstance();
		mSounds.setReverseStereo(false);
		mSounds.setScreenWidth(480f);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void tearDown() {
		Sounds.purge();
	}

	/** Plays through Sounds.playSound and lets the UI thread create the MediaPlayer. */
	private SoundPlayerMedia play(ISoundObject source, float prio, float pan) {
		// Pool -1 yields a SoundPlayerMedia here, as the cast requires. The source, priority and
		// pan come from the caller.
		SoundPlayerMedia media = (SoundPlayerMedia) mSounds.playSound(-1, MUSIC, true, source, prio, pan, 50);
		shadowOf(Looper.getMainLooper()).idle();
		return media;
	}

	private static ShadowMediaPlayer shadow(SoundPlayerMedia media) {
		return shadowOf(media.getMediaPlayer());
	}

	@Test
	public void reverseStereoSwapsTheChannelsAndTheSliderScalesBoth() {
		SoundPlayerMedia media = play(null, 1f, 0.5f);
		// pan 0.5: the left channel falls to 1/(0.5*19.2+1)
		assertEquals(0.0943f, shadow(media).getLeftVolume(), 1e-3f);
		assertEquals(1f, shadow(media).getRightVolume(), 1e-3f);
		assertTrue(media.isPlaying());

		mSounds.setReverseStereo(true);
		mSounds.setVolumeSlider(true, 80);
		// About 0.49 for the slider at 80. It scales both channels.
		float factor = (float) Math.pow(0.965, 20);
		assertEquals(factor, shadow(media).getLeftVolume(), 1e-3f);
		// Reversed, the full side moves to the left and the 0.0943 side to the right, and both
		// keep the slider factor.
		assertEquals(0.0943f * factor, shadow(media).getRightVolume(), 1e-3f);
	}

	@Test
	public void fadeInReachesFullVolumeAndFadeOutEndsSilent() {
		SoundPlayerMedia media = play(null, 0.5f, 0f);
		media.setFadeFactor(0f);
		// Fade 1 raises the factor by 0.25 per update from 0. One update gives 0.25, and at
		// priority 0.5 the left volume is 0.5 × 0.25 = 0.125.
		media.setFadeSpeed(0.25f);
		media.setFade(1);
		media.updateSoundFadeOut();
		media.updateSoundWithoutPosition();
		assertEquals(0.125f, shadow(media).getLeftVolume(), 1e-4f);
		for (int i = 0; i < 3; i++) {
			media.updateSoundFadeOut();
		}
		// Three more updates bring the factor to 1.0, where fade 1 turns into 0.
		assertEquals(0, media.getFade());

		media.setFade(2);
		for (int i = 0; i < 4; i++) {
			// Fade 2 lowers the factor by 0.25 per update, so four updates take it from 1.0 to 0.
			// The state becomes 3 and the right volume is 0.
			media.updateSoundFadeOut();
		}
		media.updateSoundWithoutPosition();
		assertEquals(3, media.getFade());
		assertEquals(0f, shadow(media).getRightVolume(), 0f);
	}

	@Test
	public void positionPansTowardsTheSourceAndFadesBothSidesOffScreen() {
		Source source = new Source();
		SoundPlayerMedia media = play(source, 1f, 0f);

		source.position.x = 0f;	// left screen edge
		media.updateSoundPosition();
		assertEquals(1f, shadow(media).getLeftVolume(), 1e-4f);
		// At x 0 the far side is cut as at full pan: 1 × 19.2 + 1 = 20.2.
		assertEquals(1f / 20.2f, shadow(media).getRightVolume(), 1e-4f);

		source.position.x = 600f;	// a quarter screen beyond the right edge
		media.updateSoundPosition();
		// 600 is 120 past the 480 edge. The near side is cut as at 0.5 (0.5 × 19.2 + 1 = 10.6) and
		// the far side as at 1.5 (1.5 × 19.2 + 1 = 29.8).
		assertEquals(1f / 10.6f, shadow(media).getRightVolume(), 1e-4f);
		assertEquals(1f / 29.8f, shadow(media).getLeftVolume(), 1e-4f);
	}

	@Test
	public void appPauseStopsTheSoundsAndResumeRestartsThem() {
		SoundPlayerMedia media = play(null, 1f, 0f);
		// isReallyPlaying reads the shadow's own state, not the player's flag.
		assertTrue(shadow(media).isReallyPlaying());

		mSounds.onGamePause();
		assertFalse(media.isPlaying());
		mSounds.onGameResume();
		assertTrue(media.isPlaying());

		// with sound switched off, the paused sounds end on resume and leave Sounds' list
		mSounds.onGamePause();
		// Switched off by passing false; the -1 level is not checked here.
		mSounds.setVolumeSlider(false, -1);
		mSounds.onGameResume();
		shadowOf(Looper.getMainLooper()).idle();
		// After the looper has run, updateSounds drops the ended player from Sounds' list and its
		// MediaPlayer is set to null.
		mSounds.updateSounds();
		assertFalse(media.isPlaying());
		assertEquals(null, media.getMediaPlayer());
	}

	@Test
	public void pooledSoundPlaysAtTheVolumeSoundsGaveIt() {
		mSounds.setVolumeSlider(true, 80);
		// Not looping, priority 0.5 and playback priority 60, in the sheep pool.
		SoundPlayerPooled pooled = (SoundPlayerPooled) mSounds.playSound(Sounds.POOL_SHEEP, MUSIC, false, null, 0.5f, 0f, 60);

		// Read by reflection, so the field name mPools must stay as it is.
		SparseArray<SoundPool> pools = ReflectionHelpers.getField(mSounds, "mPools");
		ShadowSoundPool pool = shadowOf(pools.get(Sounds.POOL_SHEEP));
		List<ShadowSoundPool.Playback> playbacks = pool.getResourcePlaybacks(MUSIC);
		assertEquals(1, playbacks.size());
		// the slider factor counts once
		assertEquals(0.5f * (float) Math.pow(0.965, 20), playbacks.get(0).leftVolume, 1e-4f);
		assertEquals(60, playbacks.get(0).priority);
		// The looping flag was false, so the pool gets loop 0.
		assertEquals(0, playbacks.get(0).loop);

		// pause returns true for a sound that was playing.
		assertTrue(pooled.pause());
		assertFalse(pooled.isPlaying());
		pooled.resume();
		assertTrue(pooled.isPlaying());
	}
}
