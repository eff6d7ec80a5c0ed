/*
 * Shows one sleep record in detail: its date, a timeline of its phases, start and stop times,
 * duration, and counts and total seconds per phase type. The alarm in the arguments names the
 * record. Loader 1 reads that record, and only when it arrives is loader 2 restarted to read the
 * record's phases, because the phase step reads the stored sleepRecord. The phase rows widen the
 * displayed start and end so that every phase is covered, and updatePhases then fills the views.
 * The close button hands the alarm to a save handler.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dravitro.smartalarm.c.RateState;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.contract.SleepPhaseTable;
import com.dravitro.smartalarm.provider.contract.SleepRecordTable;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.SleepPhase;
import com.dravitro.smartalarm.provider.domain.SleepRecord;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.smartalarm.ui.widget.SleepPhaseView;
import com.dravitro.smartalarm.ui.widget.graph.Timeline;
import com.dravitro.smartalarm.ui.widget.graph.TimelineBar;
import com.dravitro.smartalarm.util.FontUtils;
import com.dravitro.smartalarm.util.TimeFormats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SleepRecordFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Stores the alarm under the "alarm" key, which onActivityCreated reads back; its
     * sleepRecordId chooses the record both loaders query.
     */
    public static Bundle createArguments(Alarm alarm) {
        Bundle args = new Bundle();
        args.putParcelable("alarm", alarm);

        return args;
    }

    /**
     * Set in onActivityCreated and read by onCreateLoader, so it must be assigned before any
     * loader is initialised.
     */
    Alarm alarm;

    private AlarmSaveHandler handler;

    private TextView dateView;

    private Timeline timeline;

    private TextView startTimeView;

    private TextView stopTimeView;

    private TextView durationView;

    private SleepPhaseView deepPhasesView;

    private SleepPhaseView lightPhasesView;

    private SleepPhaseView awakePhasesView;

    /**
     * Written when loader 1 delivers and read when loader 2 delivers, which seeds the time range
     * and duration.
     */
    private SleepRecord sleepRecord;

    /**
     * Builds one timeline segment per phase and sums count and seconds per phase type. With no
     * phases, the timeline and the start and stop labels are hidden, but the labels are shown
     * again below whenever both dates are non-null. The duration text comes from the caller, not
     * from the phase sums.
     */
    private void updatePhases(Time startDate,
                              Time endDate,
                              long duration,
                              ArrayList<SleepPhase> phases) {
        Activity activity = getActivity();

        int deepCount = 0;
        int lightCount = 0;
        int awakeCount = 0;
        int deepDuration = 0;
        int lightDuration = 0;
        int awakeDuration = 0;

        // Add whole time-range to timeline
        if(phases.size() > 0) {
            ArrayList<TimelineBar> segments = new ArrayList<TimelineBar>();
            for(SleepPhase phase : phases) {
                segments.add(phase.getGraphSegment(activity));

                // There is no default branch: a phase of any other type still gets a timeline
                // segment but adds to no count.
                switch(phase.type) {
                    case SLEEP_PHASE_DEEP:
                        deepDuration += phase.getDurationSeconds();
                        deepCount++;
                        break;
                    case SLEEP_PHASE_LIGHT:
                        lightDuration += phase.getDurationSeconds();
                        lightCount++;
                        break;
                    case SLEEP_PHASE_AWAKE:
                        awakeDuration += phase.getDurationSeconds();
                        awakeCount++;
                        break;
                }
            }

            timeline.setVisibility(View.VISIBLE);
            timeline.setTimeRange(startDate, endDate, segments);
        } else {
            timeline.setVisibility(View.GONE);

            startTimeView.setVisibility(View.GONE);
            stopTimeView.setVisibility(View.GONE);
        }

        if(startDate != null && endDate != null) {
            int flags = DateUtils.FORMAT_SHOW_TIME;
            // The date is added only when start and end fall on different days; for example, 23:10
            // to 06:40 the next morning shows a date on both labels, while 00:30 to 07:00 shows
            // times only.
            if(!TimeFormats.isSameDay(startDate, endDate)) {
                flags |= DateUtils.FORMAT_SHOW_DATE;
            }

            startTimeView.setVisibility(View.VISIBLE);
            startTimeView.setText(DateUtils.formatDateTime(activity, startDate.toMillis(false),
                                                           flags));
            stopTimeView.setVisibility(View.VISIBLE);
            stopTimeView.setText(DateUtils.formatDateTime(activity, endDate.toMillis(false), flags));
        }

        durationView.setText(TimeFormats.formatElapsedTime(activity, duration));

        deepPhasesView.setCount(deepCount);
        deepPhasesView.setDurationSeconds(deepDuration);
        lightPhasesView.setCount(lightCount);
        lightPhasesView.setDurationSeconds(lightDuration);
        awakePhasesView.setCount(awakeCount);
        awakePhasesView.setDurationSeconds(awakeDuration);
    }

    /**
     * Uses the end date rather than the start, formatted in the default locale's date style, so a
     * night that crosses midnight is labelled with the morning's date.
     */
    private void showDate(SleepRecord record) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(record.endDate.toMillis(false));
        dateView.setText(SimpleDateFormat.getDateInstance().format(calendar.getTime()));
    }

    /**
     * Ignores results while the fragment is detached. For loader 1, the first row becomes
     * sleepRecord, its date is shown, loader 2 is restarted and the rate state records the night.
     * An empty cursor leaves everything unchanged and never starts loader 2.
     */
    public void loadRecords(Loader<Cursor> loader, Cursor cursor) {
        if(!isAdded()) {
            return;
        }

        switch(loader.getId()) {
            case 1:
                if(cursor != null && cursor.moveToFirst()) {
                    sleepRecord = new SleepRecord(cursor);

                    showDate(sleepRecord);

                    LoaderManager manager = getLoaderManager();
                    if(manager != null) {
                        // restartLoader drops any earlier phase load, so each delivery of the
                        // record triggers a fresh phase query.
                        manager.restartLoader(2, null, this);
                    }

                    RateState.recordSleep(getActivity(), sleepRecord);
                }
                break;
            case 2:
                if(cursor != null) {
                    // Copies are used because the loop below reassigns these references to phase
                    // times; sleepRecord's own dates stay untouched.
                    Time startDate = new Time();
                    startDate.set(sleepRecord.startDate);
                    Time endDate = new Time();
                    endDate.set(sleepRecord.endDate);
                    long duration = sleepRecord.getDurationSeconds();

                    ArrayList<SleepPhase> phases = new ArrayList<SleepPhase>();
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()) {
                        SleepPhase phase = new SleepPhase(cursor);
                        // Rows whose phase id is 0 add no segment and do not widen the range.
                        if(phase.id != 0L) {
                            // Example: for a record from 23:00 to 07:00 and a phase from 22:45 to
                            // 23:20, the displayed range starts at 22:45.
                            if(startDate.after(phase.startDate)) {
                                startDate = phase.startDate;
                            }
                            if(endDate.before(phase.endDate)) {
                                endDate = phase.endDate;
                            }

                            phases.add(phase);
                        }

                        // Advance the cursor
                        cursor.moveToNext();
                    }

                    // The duration passed is the record's own, even when the phases widened the
                    // range.
                    updatePhases(startDate, endDate, duration, phases);
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Context context = getActivity();
        if(context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }

        handler = new AlarmSaveHandler(this, context.getContentResolver());

        final Bundle args = getArguments();
        if(args != null) {
            alarm = args.getParcelable("alarm");

            LoaderManager manager = getLoaderManager();
            if(manager != null) {
                manager.initLoader(1, null, this);
            }

            Activity activity = getActivity();
            if(activity instanceof HomeActivity) {
                ActionBar actionBar = activity.getActionBar();
                if(actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                }

                HomeActivity homeActivity = (HomeActivity) activity;
                homeActivity.setDrawerIndicatorEnabled(false);
                homeActivity.setMenuEnabled(false);
                homeActivity.setActionBarTitle(getString(R.string.app_name));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the close button is handled; it relies on the handler created in onActivityCreated.
        switch(view.getId()) {
            case R.id.action_close:
                handler.saveAlarm(alarm);
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if(!isAdded()) {
            return null;
        }

        CursorLoader loader = new CursorLoader(getActivity());
        switch(id) {
            case 1:
                loader.setUri(SleepRecordTable.uriForId(alarm.sleepRecordId));
                loader.setProjection(SleepRecordTable.projection);
                loader.setSortOrder("sleep_record.end_date DESC");
                break;
            case 2:
                loader.setUri(SleepPhaseTable.uriForRecord(alarm.sleepRecordId));
                loader.setProjection(SleepPhaseTable.projection);
                loader.setSortOrder("sleep_phase.sleep_record_id ASC");
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics_sleep_record, container, false);
        if(view != null) {
            dateView = (TextView) view.findViewById(R.id.sleep_record_date);
            timeline = (Timeline) view.findViewById(R.id.sleep_record_graph);
            startTimeView = (TextView) view.findViewById(R.id.sleep_record_start_time);
            stopTimeView = (TextView) view.findViewById(R.id.sleep_record_stop_time);
            durationView = (TextView) view.findViewById(R.id.sleep_record_duration);

            deepPhasesView = (SleepPhaseView) view.findViewById(R.id.sleep_record_deep_phases);
            lightPhasesView = (SleepPhaseView) view.findViewById(R.id.sleep_record_light_phases);
            awakePhasesView = (SleepPhaseView) view.findViewById(R.id.sleep_record_awake_phases);

            Button turnOff = (Button) view.findViewById(R.id.action_close);
            turnOff.setOnClickListener(this);

            FontUtils.applyTypeface(turnOff, Typeface.NORMAL);
            FontUtils.applyTypeface(dateView, Typeface.NORMAL);
            FontUtils.applyTypeface(startTimeView, Typeface.NORMAL);
            FontUtils.applyTypeface(stopTimeView, Typeface.NORMAL);
            FontUtils.applyTypeface((TextView) view.findViewById(R.id.sleep_record_duration_title),
                                    Typeface.NORMAL);
            FontUtils.applyTypeface(durationView, Typeface.NORMAL);
        }
        return view;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        loadRecords(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

}
