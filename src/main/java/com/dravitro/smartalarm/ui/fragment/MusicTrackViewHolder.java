/*
 * Holds the views of one track row, found once per inflated row, and draws a MusicTrack into them.
 * The preview marker is shown for any track whose source is not downloaded. The play button is
 * activated while that track plays, and a progress view replaces it during preparation.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.c.DownloadState;
import com.dravitro.smartalarm.provider.domain.MusicTrack;
import com.dravitro.smartalarm.util.FontUtils;

class MusicTrackViewHolder
{
    final TextView titleView;
    final View previewView;
    final View playView;
    final View progressView;

    MusicTrackViewHolder(View view)
    {
        titleView = (TextView) view.findViewById(R.id.music_track_title);
        previewView = view.findViewById(R.id.music_track_preview);
        playView = view.findViewById(R.id.music_track_play);
        progressView = view.findViewById(R.id.music_track_progress);

        FontUtils.applyTypeface(titleView, Typeface.NORMAL);
    }

    final void bind(Context context, MusicTrack mt, boolean prepare, boolean play)
    {
        titleView.setText(mt.getTitle(context));
        // Only the DOWNLOADED state hides the marker, so every other state shows it.
        previewView.setVisibility(mt.sourceInfo.state == DownloadState.DOWNLOADED
                ? View.GONE
                : View.VISIBLE);
        playView.setActivated(play);

        // Preparing takes precedence, so the play button is hidden whatever its activated state
        // is.
        if (prepare)
        {
            playView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }
        else
        {
            playView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }
    }
}
