/*
 * Starts one MediaPlayer-backed sound later on the UI thread. playSound creates an empty
 * SoundPlayerMedia, adds it to the active list and posts this task. run then creates the player
 * with the given channel gains and starts it.
 */
package com.hg.cloudsandsheep.sound;

import android.media.MediaPlayer;

class MediaPlayerStarter implements Runnable
{
    final Sounds sounds;

    final SoundPlayerMedia media;

    final int resId;

    final float leftVolume;

    final float rightVolume;

    final boolean looping;

    MediaPlayerStarter(Sounds sounds, SoundPlayerMedia media, int resId, float leftVolume, float rightVolume, boolean looping)
    {
        this.sounds = sounds;
        this.media = media;
        this.resId = resId;
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        this.looping = looping;
    }

    @Override
    public void run()
    {
        media.initMediaPlayer(sounds.mContext, resId, leftVolume, rightVolume);

        MediaPlayer player = media.getMediaPlayer();

        // Only one-shot sounds queue themselves for removal when they finish; looping ones stay
        // tracked until stopLoop or stopSoundNow queues them.
        if (!looping)
        {
            player.setOnCompletionListener(new RemoveOnCompletionListener(this));
        }

        try
        {
            player.setLooping(looping);
            player.start();
        }
        catch (IllegalStateException e)
        {
        }
    }
}
