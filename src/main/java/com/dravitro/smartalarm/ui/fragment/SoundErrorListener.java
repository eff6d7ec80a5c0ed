/*
 * Handles MediaPlayer failures for the statistics screen. It clears both the loading and playing
 * flags on the fragment's adapter, which hides the spinner and pause state of the selected row,
 * then tells the user with a long toast.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.dravitro.smartalarm.googleplay.paid.R;

class SoundErrorListener implements MediaPlayer.OnErrorListener {
    final Context context;
    final StatisticsDayFragment fragment;

    SoundErrorListener(StatisticsDayFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fragment.soundAdapter.setLoading(false);
        fragment.soundAdapter.setPlaying(false);
        Toast.makeText(context, R.string.sleep_sound_play_failure, Toast.LENGTH_LONG).show();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener for the same failure.
        return true;
    }
}
