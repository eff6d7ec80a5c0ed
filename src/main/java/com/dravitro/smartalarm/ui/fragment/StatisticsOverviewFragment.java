/*
 * Lists every sleep record under a summary of record count, total duration and average duration.
 * One loader reads a join of records and phases; bindRecords folds those rows into one SleepRecord
 * per id, widens each record's start and end to cover its phases, and tallies phases by type. It
 * then sorts the records newest end first, computes the totals and passes the array, along with
 * its longest duration, to the adapter. Tapping a row sends the record to the activity if the
 * activity implements RecordSelectionListener. A long press enters a selection mode whose delete
 * action removes the checked records asynchronously.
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
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.contract.SleepRecordPhaseTable;
import com.dravitro.smartalarm.provider.domain.SleepPhase;
import com.dravitro.smartalarm.provider.domain.SleepRecord;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.smartalarm.util.FontUtils;
import com.dravitro.smartalarm.util.TimeFormats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsOverviewFragment extends Fragment
        implements
        AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        AbsListView.MultiChoiceModeListener {

    /**
     * listener starts with this value and returns to it on detach.
     */
    private static final RecordSelectionListener NO_OP_LISTENER = new EmptyRecordListener();

    private RecordListAdapter adapter;

    private RecordDeleteHandler deleteHandler;

    protected RecordSelectionListener listener = NO_OP_LISTENER;

    private ListView listView;

    private TextView recordCountView;

    private TextView durationView;

    private TextView averageView;

    private View contentView;

    private View emptyView;

    /**
     * Keeps only the true entries, because the checked-positions array can also hold positions
     * that are now false. Returns an empty list before the list view exists.
     */
    private List<Integer> getCheckedPositions() {
        List<Integer> positions = new ArrayList<Integer>();
        if(listView != null) {
            SparseBooleanArray selection = listView.getCheckedItemPositions();
            if(selection != null) {
                for(int i = 0; i < selection.size(); i++) {
                    if(selection.valueAt(i)) {
                        positions.add(Integer.valueOf(selection.keyAt(i)));
                    }
                }
            }
        }
        return positions;
    }

    /**
     * Integer division truncates: 3 records totalling 10000 seconds show an average of 3333. Zero
     * records show 0 rather than dividing by zero.
     */
    protected void updateSummary(int recordCount, long totalDuration) {
        long averageDuration = 0;
        if(recordCount > 0) {
            averageDuration = totalDuration / recordCount;
        }

        recordCountView.setText(String.valueOf(recordCount));
        durationView.setText(TimeFormats.formatElapsedTime(getActivity(), totalDuration));
        averageView.setText(TimeFormats.formatElapsedTime(getActivity(), averageDuration));
    }

    public void bindRecords(Loader<Cursor> loader, Cursor cursor) {
        switch(loader.getId()) {
            case 1:
                // The empty view appears only when the cursor has no rows at all.
                emptyView.setVisibility(cursor.getCount() > 0 ? View.GONE : View.VISIBLE);
                contentView.setVisibility(cursor.getCount() > 0 ? View.VISIBLE : View.GONE);

                // Map of SleepRecord.id to SleepRecord
                Map<Long, SleepRecord> records = new HashMap<Long, SleepRecord>();
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    SleepRecord record = new SleepRecord(cursor);
                    // The first row for an id creates the entry and resets its three phase tallies
                    // before anything is added. Later rows with the same id reuse that entry, so
                    // each phase row is counted once.
                    if(!records.containsKey(record.id)) {
                        record.deepPhases.reset();
                        record.lightPhases.reset();
                        record.awakePhases.reset();
                        records.put(record.id, record);
                    }
                    SleepRecord existingRecord = records.get(record.id);

                    SleepPhase phase = new SleepPhase(cursor);
                    // Rows whose phase id is 0 still create the record entry but add no phase and
                    // do not widen its times.
                    if(phase.id != 0L) {
                        // Unlike the detail screen, the record's own Time objects are changed in
                        // place, so the widened dates are the ones the sort and the row display
                        // use.
                        if(existingRecord.startDate.after(phase.startDate)) {
                            existingRecord.startDate.set(phase.startDate);
                        }
                        if(existingRecord.endDate.before(phase.endDate)) {
                            existingRecord.endDate.set(phase.endDate);
                        }

                        // There is no default branch, so phases of any other type are dropped from
                        // the tallies.
                        switch(phase.type) {
                            case SLEEP_PHASE_DEEP:
                                existingRecord.deepPhases.addPhase(phase);
                                break;
                            case SLEEP_PHASE_LIGHT:
                                existingRecord.lightPhases.addPhase(phase);
                                break;
                            case SLEEP_PHASE_AWAKE:
                                existingRecord.awakePhases.addPhase(phase);
                                break;
                        }
                    }

                    // Advance the cursor
                    cursor.moveToNext();
                }

                // HashMap order is arbitrary, so the list gets its order from this sort: latest
                // end date first.
                SleepRecord[] sleepRecords = records.values().toArray(new SleepRecord[records.values().size()]);
                Arrays.sort(sleepRecords, new RecordEndTimeComparator(this));

                // Example: durations of 25200, 28800 and 21600 seconds give maxDuration 28800 and
                // totalDuration 75600, and the summary then shows 3 records with an average of
                // 25200.
                long maxDuration = 0;
                long totalDuration = 0;
                for(SleepRecord sleepRecord : sleepRecords) {
                    long duration = sleepRecord.getDurationSeconds();
                    maxDuration = Math.max(duration, maxDuration);
                    totalDuration += duration;
                }
                updateSummary(sleepRecords.length, totalDuration);

                // The maximum is set before the records so that the refresh triggered by
                // setRecords binds rows against the new maximum.
                adapter.setMaxDuration(maxDuration);
                adapter.setRecords(sleepRecords);
                break;
        }

    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = false;

        List<Integer> positions = getCheckedPositions();
        switch(item.getItemId()) {
            case R.id.menu_delete:
                for(int position : positions) {
                    SleepRecord record = adapter.getRecord(position);
                    if(record != null) {
                        deleteHandler.deleteRecord(record);
                    }
                }
                mode.finish();
                handled = true;
                break;
        }

        return handled;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Context context = getActivity();
        if(context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }

        // The list adapter
        adapter = new RecordListAdapter(context);
        listView.setAdapter(adapter);

        deleteHandler = new RecordDeleteHandler(this, context.getContentResolver());

        // Initialise the loader(s)
        LoaderManager loaderManager = getLoaderManager();
        if(loaderManager != null) {
            loaderManager.initLoader(1, null, this);
        }

        Activity activity = getActivity();
        if(activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }

        if(activity instanceof HomeActivity) {
            ActionBar actionBar = activity.getActionBar();
            if(actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            HomeActivity homeActivity = (HomeActivity) activity;
            homeActivity.setDrawerIndicatorEnabled(true);
            homeActivity.setMenuEnabled(false);
            homeActivity.setActionBarTitle(getString(R.string.menu_statistics));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof RecordSelectionListener) {
            listener = (RecordSelectionListener) activity;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        if(inflater != null) {
            inflater.inflate(R.menu.sleep_record, menu);
        }

        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if(!isAdded()) {
            return null;
        }

        CursorLoader loader = new CursorLoader(getActivity());
        switch(id) {
            case 1:
                loader.setUri(SleepRecordPhaseTable.contentUri);
                loader.setProjection(SleepRecordPhaseTable.projection);
                loader.setSortOrder("sleep_record.start_date DESC, sleep_record._id ASC, sleep_phase.sleep_record_id ASC, sleep_phase.start_date DESC");
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics_overview, container, false);
        if(view != null) {
            contentView = view.findViewById(R.id.content);
            emptyView = view.findViewById(android.R.id.empty);

            listView = (ListView) view.findViewById(android.R.id.list);
            recordCountView = (TextView) view.findViewById(R.id.sleep_summary_count);
            durationView = (TextView) view.findViewById(R.id.sleep_summary_duration);
            averageView = (TextView) view.findViewById(R.id.sleep_summary_average);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

            listView.setMultiChoiceModeListener(this);
            listView.setOnItemClickListener(this);

            FontUtils.applyTypeface((TextView) view.findViewById(R.id.sleep_summary_count_title),
                                    Typeface.NORMAL);
            FontUtils.applyTypeface((TextView) view.findViewById(R.id.sleep_summary_duration_title),
                                    Typeface.NORMAL);
            FontUtils.applyTypeface((TextView) view.findViewById(R.id.sleep_summary_average_title),
                                    Typeface.NORMAL);
            FontUtils.applyTypeface(recordCountView, Typeface.NORMAL);
            FontUtils.applyTypeface(durationView, Typeface.NORMAL);
            FontUtils.applyTypeface(averageView, Typeface.NORMAL);
        }
        return view;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = NO_OP_LISTENER;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        mode.setTitle(getString(R.string.title_selected, getCheckedPositions().size()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(!isAdded() || listener == null) {
            return;
        }

        SleepRecord record = adapter.getRecord(position);
        if(record != null) {
            listener.onRecordSelected(record);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        bindRecords(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

}
