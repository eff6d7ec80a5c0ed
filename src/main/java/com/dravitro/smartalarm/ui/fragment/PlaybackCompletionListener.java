/*
 * Clears the picker adapter's playing flag when a track finishes, and redraws the list so the rows
 * stop showing playback.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final MusicTrackPickerAdapter adapter;

    PlaybackCompletionListener(MusicTrackPickerAdapter adapter) {

        this.adapter = adapter;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        adapter.isPlaying = false;
        adapter.notifyDataSetChanged();
    }
}
