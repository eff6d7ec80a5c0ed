/*
 * Keeps the views of one track row and sets them from a track and three flags supplied by the
 * adapter. findViews runs once per inflated row in newView. bind runs for every row on each
 * redraw, so it must set every view each time because rows are reused.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravitro.smartalarm.provider.domain.MusicTrack;
import com.dravitro.smartalarm.util.FontUtils;

/**
 * Holds a track row's views so bindView skips repeated lookups.
 */
class MusicTrackPickerViewHolder {

    TextView titleView;
    RadioButton selectedRadio;

    View pauseView;
    View progressView;

    public void bind(Context context, MusicTrack track, boolean bSelected, boolean bIsPreparing, boolean bIsPlaying) {

        titleView.setText(track.getTitle(context));

        // The radio is set on every bind because a reused row may still be checked from the track
        // it showed before.
        selectedRadio.setChecked(bSelected);
        // Preparing takes precedence over playing. The spinner shows while loading, the pause icon
        // while playing, and neither otherwise.
        if (bIsPreparing) {

            progressView.setVisibility(View.VISIBLE);
            pauseView.setVisibility(View.GONE);
        }
        else if (bIsPlaying) {

            progressView.setVisibility(View.GONE);
            pauseView.setVisibility(View.VISIBLE);
        }
        else {

            progressView.setVisibility(View.GONE);
            pauseView.setVisibility(View.GONE);
        }
    }

    /**
     * The row layout must contain text1, music_track_selected, music_track_progress and
     * music_track_pause, or bind throws on the missing view.
     */
    public void findViews(View root) {

        titleView = (TextView) root.findViewById(android.R.id.text1);
        selectedRadio = (RadioButton) root.findViewById(com.dravitro.smartalarm.googleplay.paid.R.id.music_track_selected);
        progressView = root.findViewById(com.dravitro.smartalarm.googleplay.paid.R.id.music_track_progress);
        pauseView = root.findViewById(com.dravitro.smartalarm.googleplay.paid.R.id.music_track_pause);

        // Applied once per row here because the typeface survives row reuse.
        FontUtils.applyTypeface(titleView, 0);
    }
}
