/*
 * When asynchronous preparation finishes, starts playback and swaps the current row's spinner for
 * the playing indicator.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.media.MediaPlayer;

class MusicPlayerPreparedListener implements MediaPlayer.OnPreparedListener
{
    final MusicFragment fragment;

    MusicPlayerPreparedListener(MusicFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onPrepared(MediaPlayer player)
    {
        player.start();
        fragment.trackAdapter.setPreparing(false);
        fragment.trackAdapter.setPlaying(true);
    }
}
