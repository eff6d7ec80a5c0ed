/*
 * When a track finishes, clears the playing flag and, unless it was the last row, makes the next
 * position current and prepares that track. The list therefore plays through in order once.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.media.MediaPlayer;

import com.dravitro.smartalarm.provider.domain.MusicTrack;

class MusicPlayerCompletionListener implements MediaPlayer.OnCompletionListener
{
    final MusicFragment fragment;

    MusicPlayerCompletionListener(MusicFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer player)
    {
        fragment.trackAdapter.setPlaying(false);

        int nextPosition = fragment.trackAdapter.getNextPosition();

        if (nextPosition != -1)
        {
            fragment.trackAdapter.setCurrentPosition(nextPosition);

            MusicTrack track = fragment.trackAdapter.getCurrentTrack();

            fragment.playTrack(track);
        }
    }
}
