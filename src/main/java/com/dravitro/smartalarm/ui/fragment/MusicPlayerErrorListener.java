/*
 * On any MediaPlayer error, clears the track adapter's preparing and playing flags and shows a
 * failure toast. Returning true marks the error as handled, so the player does not also call its
 * completion listener.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.dravitro.smartalarm.googleplay.paid.R;

class MusicPlayerErrorListener implements MediaPlayer.OnErrorListener
{
    final MusicFragment fragment;
    final Context context;

    MusicPlayerErrorListener(MusicFragment fragment, Context context)
    {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra)
    {
        fragment.trackAdapter.setPreparing(false);
        fragment.trackAdapter.setPlaying(false);
        Toast.makeText(context, R.string.sleep_sound_play_failure, Toast.LENGTH_LONG).show();
        return true;
    }
}
