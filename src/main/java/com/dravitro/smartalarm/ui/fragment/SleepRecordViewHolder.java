/*
 * Fills one overview row from a sleep record: the end date's day of month and month name, start
 * and end clock times, deep and light phase counts and durations, the noise count, and a duration
 * bar with elapsed-time text. View lookups and typeface setup happen once in the constructor, so
 * bind can run repeatedly on the same row as the list recycles it. Only the four plain text views
 * get the normal typeface here.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.SleepRecord;
import com.dravitro.smartalarm.ui.widget.DurationBarView;
import com.dravitro.smartalarm.ui.widget.SleepPhaseView;
import com.dravitro.smartalarm.util.FontUtils;
import com.dravitro.smartalarm.util.TimeFormats;

/**
 * Caches the views of one overview row and fills them from a SleepRecord. The duration bar is
 * scaled against maxDuration, which the adapter sets again before each bind.
 */
class SleepRecordViewHolder {

    long maxDuration;

    final TextView dayView;

    final TextView monthView;

    final TextView timeRangeView;

    final SleepPhaseView deepPhasesView;

    final SleepPhaseView lightPhasesView;

    final TextView noiseView;

    final DurationBarView durationBar;

    final TextView durationView;

    /**
     * Expects a view inflated from the overview row layout. An id missing from that layout leaves
     * its field null, and bind would then fail on it.
     */
    SleepRecordViewHolder(long maxDuration, View view) {
        super();

        this.maxDuration = maxDuration;

        dayView = (TextView) view.findViewById(R.id.list_item_day);
        monthView = (TextView) view.findViewById(R.id.list_item_month);
        timeRangeView = (TextView) view.findViewById(R.id.sleep_record_time_range);
        deepPhasesView = (SleepPhaseView) view.findViewById(R.id.sleep_record_deep_phases);
        lightPhasesView = (SleepPhaseView) view.findViewById(R.id.sleep_record_light_phases);
        noiseView = (TextView) view.findViewById(R.id.sleep_record_noise);
        durationBar = (DurationBarView) view.findViewById(R.id.sleep_record_progress);
        durationView = (TextView) view.findViewById(R.id.sleep_record_duration);

        FontUtils.applyTypeface(dayView, Typeface.NORMAL);
        FontUtils.applyTypeface(monthView, Typeface.NORMAL);
        FontUtils.applyTypeface(timeRangeView, Typeface.NORMAL);
        FontUtils.applyTypeface(noiseView, Typeface.NORMAL);
    }

    final void bind(Context context, SleepRecord record) {
        // monthDay is the 1-based day of the month. Time.month is 0-based (0 is January), so it
        // indexes MONTH_NAMES directly.
        dayView.setText(String.valueOf(record.endDate.monthDay));
        monthView.setText(TimeFormats.MONTH_NAMES[record.endDate.month]);

        // Both ends show only the time of day; the date is carried by the day and month views
        // above.
        String startDate = DateUtils.formatDateTime(context, record.startDate.toMillis(false),
                                                    DateUtils.FORMAT_SHOW_TIME);
        String endDate = DateUtils.formatDateTime(context, record.endDate.toMillis(false),
                                                  DateUtils.FORMAT_SHOW_TIME);
        timeRangeView.setText(context.getString(R.string.time_range_template, startDate, endDate));

        deepPhasesView.setCount(record.deepPhases.count);
        deepPhasesView.setDurationSeconds(record.deepPhases.durationSeconds);
        lightPhasesView.setCount(record.lightPhases.count);
        lightPhasesView.setDurationSeconds(record.lightPhases.durationSeconds);
        noiseView.setText(String.valueOf(record.noise.count));

        long duration = record.getDurationSeconds();
        // The bar length is relative to maxDuration, the longest record of the current list.
        durationBar.setDuration(duration, maxDuration);
        // The same seconds value drives both the bar and the text, so they always agree.
        durationView.setText(TimeFormats.formatElapsedTime(context, duration));
    }

}
