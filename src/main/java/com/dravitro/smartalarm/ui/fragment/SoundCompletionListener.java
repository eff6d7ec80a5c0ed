/*
 * Clears the shared sound adapter's playing flag when the fragment's MediaPlayer reaches the end
 * of a sound, so that row shows its play state again.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.media.MediaPlayer;

class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
    final StatisticsDayFragment fragment;

    SoundCompletionListener(StatisticsDayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        fragment.soundAdapter.setPlaying(false);
    }
}
