/*
 * Starts a prepared sound and switches the selected row from its loading spinner to the playing
 * state by clearing loading and then setting playing on the shared adapter.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.media.MediaPlayer;

class SoundPreparedListener implements MediaPlayer.OnPreparedListener {
    final StatisticsDayFragment fragment;

    SoundPreparedListener(StatisticsDayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        fragment.soundAdapter.setLoading(false);
        fragment.soundAdapter.setPlaying(true);
    }
}
