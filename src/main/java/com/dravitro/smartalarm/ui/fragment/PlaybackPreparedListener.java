/*
 * Starts playback once the MediaPlayer has prepared, then moves the picker adapter from preparing
 * to playing and redraws the list so the rows reflect the new state.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.media.MediaPlayer;

class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {

    final MusicTrackPickerAdapter adapter;

    PlaybackPreparedListener(MusicTrackPickerAdapter adapter) {

        this.adapter = adapter;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        mp.start();

        adapter.isPreparing = false;
        adapter.isPlaying = true;

        // redraw
        adapter.notifyDataSetChanged();
    }
}
