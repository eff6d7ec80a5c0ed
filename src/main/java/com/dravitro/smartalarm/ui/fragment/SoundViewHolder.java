/*
 * Caches the child views of one sleep-sound list row and fills them from a SleepSound. The
 * constructor looks up the start-time text, duration text, play button and progress view once and
 * applies the app typeface to the two texts. bind is called by the adapter on every rebind. It
 * writes the sound's start time and length, marks the play button activated while playing, and
 * shows exactly one of the play button or the progress view depending on the loading flag.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.SleepSound;
import com.dravitro.smartalarm.util.FontUtils;

class SoundViewHolder {
    final TextView timeView;
    final TextView durationView;
    final View playButton;
    final View progressView;

    SoundViewHolder(View rootView) {
        this.timeView = (TextView) rootView.findViewById(R.id.sleep_sound_time);
        this.durationView = (TextView) rootView.findViewById(R.id.sleep_sound_duration);
        this.playButton = rootView.findViewById(R.id.sleep_sound_play);
        this.progressView = rootView.findViewById(R.id.sleep_sound_progress);
        FontUtils.applyTypeface(timeView, Typeface.NORMAL);
        FontUtils.applyTypeface(durationView, Typeface.NORMAL);
    }

    final void bind(Context context, SleepSound sound, boolean loading, boolean showPauseButton) {
        // Only the clock time is shown; the date is left out because all rows belong to one
        // record.
        timeView.setText(DateUtils.formatDateTime(context, sound.startDate.toMillis(false), DateUtils.FORMAT_SHOW_TIME));
        // Elapsed-time formatting turns the seconds into minutes and seconds, or hours too when
        // needed; for example 75 seconds becomes 01:15.
        durationView.setText(DateUtils.formatElapsedTime(sound.durationSeconds));
        // Activated state marks the playing row, so a state-based drawable on the button can show
        // pause instead of play.
        playButton.setActivated(showPauseButton);
        // While preparing, the spinner replaces the button so it cannot be tapped mid-load;
        // otherwise the button is back and the spinner hidden.
        if (loading) {
            playButton.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }
    }
}
