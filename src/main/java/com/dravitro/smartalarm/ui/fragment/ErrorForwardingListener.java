/*
 * Wraps another error listener so that a MediaPlayer error first clears the picker adapter's
 * preparing and playing flags and redraws the list. The wrapped listener's answer about handling
 * the error is then returned unchanged.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.media.MediaPlayer;

class ErrorForwardingListener implements MediaPlayer.OnErrorListener {

    final MusicTrackPickerAdapter adapter;
    final MediaPlayer.OnErrorListener listener;

    ErrorForwardingListener(MusicTrackPickerAdapter adapter, MediaPlayer.OnErrorListener listener) {

        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        adapter.isPreparing = false;
        adapter.isPlaying = false;

        // redraw
        adapter.notifyDataSetChanged();
        return listener.onError(mp, what, extra);
    }
}
