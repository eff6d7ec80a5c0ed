/*
 * Error listener used when playback resumes after a reload; it shows nothing and reports every
 * error as handled.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.media.MediaPlayer;

class SilentErrorListener implements MediaPlayer.OnErrorListener {

    final MusicTrackListFragment fragment;

    SilentErrorListener(MusicTrackListFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // ignore - nothing to be done
        return true;
    }
}
