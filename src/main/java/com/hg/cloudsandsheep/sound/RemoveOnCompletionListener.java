/*
 * Completion callback for one-shot sounds: it only queues the finished media, and
 * Sounds.updateSounds later drops it from the active list and cleans it up.
 */
package com.hg.cloudsandsheep.sound;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

class RemoveOnCompletionListener implements OnCompletionListener
{
    final MediaPlayerStarter starter;

    RemoveOnCompletionListener(MediaPlayerStarter starter)
    {
        this.starter = starter;
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        starter.sounds.mSoundsScheduledRemoval.add(starter.media);
    }
}
