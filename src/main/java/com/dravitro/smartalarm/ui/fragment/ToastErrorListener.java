/*
 * Error listener for tracks the user taps; it shows a long toast saying playback failed and
 * reports the error as handled.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.dravitro.smartalarm.googleplay.paid.R;

class ToastErrorListener implements MediaPlayer.OnErrorListener {

    final MusicTrackListFragment fragment;
    final Context context;

    ToastErrorListener(MusicTrackListFragment fragment, Context context) {

        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // let user know playback failed
        Toast.makeText(context,
                       R.string.sleep_sound_play_failure,
                       Toast.LENGTH_LONG).show();
        // Returning true tells MediaPlayer the error was handled, so the completion listener is
        // not called for this failure.
        return true;
    }
}
