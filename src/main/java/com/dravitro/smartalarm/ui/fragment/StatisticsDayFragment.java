/*
 * Shows one sleep record: a phase summary with a timeline, and a list of its recorded sounds that
 * can be played or deleted. onActivityCreated reads the record from the arguments, sets up the
 * adapter and delete handler, and starts two cursor loaders. onCursorLoaded sends the sounds
 * cursor to SoundListAdapter and folds the phases cursor into per-type counts, durations and
 * timeline bars through updateSummary. Tapping a row goes through togglePlayback, which lazily
 * creates one MediaPlayer whose listeners write loading and playing state back into soundAdapter;
 * onDetach releases it. Scroll position and the playing row are saved in onSaveInstanceState, read
 * back in onCreate and applied once, when the first sounds cursor arrives.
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
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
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
import android.widget.Toast;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.contract.SleepPhaseTable;
import com.dravitro.smartalarm.provider.contract.SleepSoundTable;
import com.dravitro.smartalarm.provider.domain.SleepPhase;
import com.dravitro.smartalarm.provider.domain.SleepRecord;
import com.dravitro.smartalarm.provider.domain.SleepSound;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.smartalarm.ui.widget.SleepPhaseView;
import com.dravitro.smartalarm.ui.widget.graph.Timeline;
import com.dravitro.smartalarm.ui.widget.graph.TimelineBar;
import com.dravitro.smartalarm.util.FontUtils;
import com.dravitro.smartalarm.util.TimeFormats;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Shows the sleep phases and the recorded sounds of a single sleep record.
 */
public class StatisticsDayFragment extends Fragment implements LoaderManager.LoaderCallbacks, AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener {
    /**
     * Loader ids; the same values select the query in onCreateLoader and the handling in
     * onCursorLoaded.
     */
    final static int LOADER_SLEEP_SOUNDS = 1;
    final static int LOADER_SLEEP_PHASES = 2;
    /**
     * Saved-state keys: the first visible row's pixel offset, its position, and the adapter
     * position of the sound that was playing.
     */
    private static final String EXTRA_TOP = "top";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_PLAYING = "playing_position";
    /**
     * Holds the whole SleepRecord parcelable under the key "date".
     */
    static private final String EXTRA_RECORD = "date";
    /**
     * The record's end time, normalized; it supplies the date shown as the action bar title.
     */
    private final Time time = new Time();
    private ListView listView;
    private TextView startTimeView;
    private TextView stopTimeView;
    private TextView durationView;
    private Timeline timeline;
    private SleepPhaseView deepPhasesView;
    private SleepPhaseView lightPhasesView;
    private SleepPhaseView awakePhasesView;
    private SleepRecord sleepRecord;
    /**
     * Package-visible because the MediaPlayer listeners update it; stays null when the arguments
     * hold no record.
     */
    SoundListAdapter soundAdapter;
    /**
     * Created on the first tap of a new row and reused for later sounds; released and set to null
     * in onDetach.
     */
    private MediaPlayer player;
    private SoundDeleteHandler deleteHandler;
    /**
     * Restore values read in onCreate; restorePosition and playingPosition are set back to
     * INVALID_POSITION after their first use in onCursorLoaded.
     */
    private int listTop;
    private int restorePosition;
    private int playingPosition;

    public StatisticsDayFragment() {
    }

    /**
     * Builds the arguments bundle that onActivityCreated reads the record from.
     */
    public static Bundle createArguments(SleepRecord sleepRecord) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_RECORD, sleepRecord);
        return arguments;
    }

    /**
     * A SparseBooleanArray keeps unchecked rows as false entries, so only true values are
     * collected. For example, checking rows 1 and 3 and then unchecking 1 leaves {1:false,
     * 3:true}, which gives [3].
     */
    private List<Integer> getCheckedPositions() {
        List<Integer> positions = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        if (checked != null) {
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    positions.add(checked.keyAt(i));
                }
            }
        }
        return positions;
    }

    /**
     * Tapping the selected row pauses or resumes the existing player. Tapping any other row
     * selects it and starts preparing its sound. Nothing happens when the fragment is detached.
     */
    private void togglePlayback(int position) {
        final Activity activity = getActivity();
        if (isAdded() && activity != null) {
            if (soundAdapter.isSelected(position)) {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                    // Reads isPlaying after the call so the adapter reflects the player's actual
                    // state, not the intended one.
                    soundAdapter.setPlaying(player.isPlaying());
                }
            } else {
                // Listeners are attached once, when the player is created, and serve every later
                // sound.
                if (player == null) {
                    player = new MediaPlayer();
                    player.setOnErrorListener(new SoundErrorListener(this, activity));
                    player.setOnPreparedListener(new SoundPreparedListener(this));
                    player.setOnCompletionListener(new SoundCompletionListener(this));
                }
                // Must come before getCurrentSound, which reads the selected position; it also
                // rebinds the rows so the old selection loses its state.
                soundAdapter.setSelectedPosition(position);
                SleepSound sound = soundAdapter.getCurrentSound();
                // Null when the cursor is missing or has no row at that position, for example when
                // a restored playing position is beyond a shorter list.
                if (sound == null) {
                    Toast.makeText(activity, R.string.sleep_sound_play_failure, Toast.LENGTH_LONG).show();
                } else {
                    startPlayback(sound);
                }
            }
        }
    }

    /**
     * Tallies the count and total seconds for each phase type and builds one timeline bar per
     * phase. For example, awake 60 s, light 300 s and light 600 s give awake 1/60, light 2/900 and
     * deep 0/0. The record's duration text is set in every case.
     */
    private void updateSummary(Time start, Time stop, long duration, ArrayList<SleepPhase> phases) {
        Activity activity = getActivity();

        int deepCount = 0;
        int deepDuration = 0;
        int lightCount = 0;
        int lightDuration = 0;
        int awakeCount = 0;
        int awakeDuration = 0;
        // With no phases, the timeline and both time labels are hidden.
        if (phases.size() > 0) {
            ArrayList<TimelineBar> segments = new ArrayList<>();
            for (SleepPhase phase : phases) {
                segments.add(phase.getGraphSegment(activity));
                switch (phase.type) {
                    case SLEEP_PHASE_AWAKE:
                        awakeCount++;
                        awakeDuration += phase.getDurationSeconds();
                        break;
                    case SLEEP_PHASE_LIGHT:
                        lightCount++;
                        lightDuration += phase.getDurationSeconds();
                        break;
                    case SLEEP_PHASE_DEEP:
                        deepCount++;
                        deepDuration += phase.getDurationSeconds();
                        break;
                }
            }
            timeline.setVisibility(View.VISIBLE);
            timeline.setTimeRange(start, stop, segments);
            // The date is added only when start and stop fall on different days. For example,
            // 23:10 to 06:40 shows dates, while 01:00 to 06:40 shows times only.
            if (start != null && stop != null) {
                int flags = DateUtils.FORMAT_SHOW_TIME;
                if (!TimeFormats.isSameDay(start, stop)) {
                    flags |= DateUtils.FORMAT_SHOW_DATE;
                }
                startTimeView.setVisibility(View.VISIBLE);
                startTimeView.setText(DateUtils.formatDateTime(activity, start.toMillis(false), flags));
                stopTimeView.setVisibility(View.VISIBLE);
                stopTimeView.setText(DateUtils.formatDateTime(activity, stop.toMillis(false), flags));
            }
        } else {
            timeline.setVisibility(View.GONE);
            startTimeView.setVisibility(View.GONE);
            stopTimeView.setVisibility(View.GONE);
        }

        durationView.setText(TimeFormats.formatElapsedTime(activity, duration));
        // The three phase views are shown or hidden together. If any type has a phase, all three
        // appear, including ones with a zero count.
        if (deepCount <= 0 && lightCount <= 0 && awakeCount <= 0) {
            deepPhasesView.setVisibility(View.GONE);
            lightPhasesView.setVisibility(View.GONE);
            awakePhasesView.setVisibility(View.GONE);
        } else {
            deepPhasesView.setVisibility(View.VISIBLE);
            deepPhasesView.setCount(deepCount);
            deepPhasesView.setDurationSeconds(deepDuration);
            lightPhasesView.setVisibility(View.VISIBLE);
            lightPhasesView.setCount(lightCount);
            lightPhasesView.setDurationSeconds(lightDuration);
            awakePhasesView.setVisibility(View.VISIBLE);
            awakePhasesView.setCount(awakeCount);
            awakePhasesView.setDurationSeconds(awakeDuration);
        }
    }

    /**
     * Shows the spinner first, then resets the player to idle so a new data source can be set
     * whatever state it was in. prepareAsync returns at once. SoundPreparedListener starts
     * playback later, and preparation failures reach SoundErrorListener. Only the IOException from
     * setting the data source is handled here.
     */
    private void startPlayback(SleepSound sound) {

        soundAdapter.setLoading(true);
        try {
            player.reset();
            player.setDataSource(sound.path.getAbsolutePath());
            player.prepareAsync();
        } catch (IOException e) {
            Log.e(null, e.getMessage(), e);
            soundAdapter.setLoading(false);
            final Activity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.sleep_sound_play_failure, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // Fails fast if the activity is not attached.
        final Context context = getActivity();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }

        // Without arguments or a record, the adapter, delete handler and loaders are never set up,
        // and the list and summary stay empty.
        if (getArguments() == null) {
            Log.v(null, "Ignoring empty intent, bail.");
        } else {
            sleepRecord = getArguments().getParcelable(EXTRA_RECORD);
            if (sleepRecord == null) {
                Log.v(null, "Ignoring empty intent, bail.");
            } else {
                // normalize fills the calendar fields from the record's end date, whose day
                // becomes the title.
                time.set(sleepRecord.endDate);
                time.normalize(false);
                soundAdapter = new SoundListAdapter(context);
                listView.setAdapter(soundAdapter);
                deleteHandler = new SoundDeleteHandler(this, context.getContentResolver());
                // initLoader reuses a loader kept across recreation and delivers its last result
                // again instead of querying anew.
                final LoaderManager loaderManager = getLoaderManager();
                if (loaderManager != null) {
                    loaderManager.initLoader(LOADER_SLEEP_SOUNDS, null, this);
                    loaderManager.initLoader(LOADER_SLEEP_PHASES, null, this);
                }
                final Activity activity = getActivity();
                // Only HomeActivity is adjusted: the up arrow is shown, the drawer indicator and
                // menu are turned off, and the title is set to the end date in the default date
                // format.
                if (activity instanceof HomeActivity) {
                    final ActionBar actionBar = activity.getActionBar();
                    if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                    }
                    final HomeActivity homeActivity = (HomeActivity) activity;
                    homeActivity.setDrawerIndicatorEnabled(false);
                    homeActivity.setMenuEnabled(false);
                    Calendar dt = Calendar.getInstance();
                    dt.setTimeInMillis(time.toMillis(false));
                    final DateFormat formatter = SimpleDateFormat.getDateInstance();
                    homeActivity.setActionBarTitle(formatter.format(dt.getTime()));
                }
            }
        }
    }

    /**
     * Reads back the scroll offset, first visible position and playing position, defaulting to 0
     * and INVALID_POSITION on a fresh start.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            listTop = 0;
            restorePosition = AdapterView.INVALID_POSITION;
            playingPosition = AdapterView.INVALID_POSITION;
        } else {
            listTop = savedInstanceState.getInt(EXTRA_TOP, 0);
            restorePosition = savedInstanceState.getInt(EXTRA_POSITION, AdapterView.INVALID_POSITION);
            playingPosition = savedInstanceState.getInt(EXTRA_PLAYING, AdapterView.INVALID_POSITION);
        }
        // Needed for the up/home item to reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        final MenuInflater inflater = mode.getMenuInflater();
        if (inflater != null) {
            inflater.inflate(R.menu.sleep_record, menu);
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, Bundle bundle) {
        final Loader<Cursor> cursorLoader;

        if (!isAdded()) {
            cursorLoader = null;
        } else {
            final CursorLoader loader = new CursorLoader(getActivity());

            switch (id) {
                case LOADER_SLEEP_SOUNDS:
                    loader.setUri(SleepSoundTable.getSleepRecordUri(sleepRecord.id));
                    loader.setProjection(SleepSoundTable.projection);
                    loader.setSortOrder("sleep_sound.start_date DESC");
                    break;
                case LOADER_SLEEP_PHASES:
                    loader.setUri(SleepPhaseTable.uriForRecord(sleepRecord.id));
                    loader.setProjection(SleepPhaseTable.projection);
                    loader.setSortOrder("sleep_phase.sleep_record_id ASC");
                    break;
            }

            cursorLoader = loader;
        }

        return cursorLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_statistics_sound, container, false);
        if (view != null) {
            timeline = (Timeline) view.findViewById(R.id.sleep_phases_graph);
            startTimeView = (TextView) view.findViewById(R.id.sleep_phases_start_time);
            stopTimeView = (TextView) view.findViewById(R.id.sleep_phases_stop_time);
            durationView = (TextView) view.findViewById(R.id.sleep_phases_duration);
            deepPhasesView = (SleepPhaseView) view.findViewById(R.id.sleep_record_deep_phases);
            lightPhasesView = (SleepPhaseView) view.findViewById(R.id.sleep_record_light_phases);
            awakePhasesView = (SleepPhaseView) view.findViewById(R.id.sleep_record_awake_phases);
            listView = (ListView) view.findViewById(android.R.id.list);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            listView.setMultiChoiceModeListener(this);
            listView.setOnItemClickListener(this);
            FontUtils.applyTypeface(startTimeView, Typeface.NORMAL);
            FontUtils.applyTypeface(stopTimeView, Typeface.NORMAL);
            FontUtils.applyTypeface((TextView) view.findViewById(R.id.sleep_phases_duration_title), Typeface.NORMAL);
            FontUtils.applyTypeface(durationView, Typeface.NORMAL);
        }

        return view;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public void onDetach() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDetach();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        mode.setTitle(getString(R.string.title_selected, getCheckedPositions().size()));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        togglePlayback(position);
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        onCursorLoaded(loader, (Cursor) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Ignored when the fragment is not added. The saved scroll and playing positions are applied
     * once and then cleared, so later reloads, such as after a delete, do not move the list or
     * restart playback.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {

        if (isAdded()) {
            switch (loader.getId()) {
                case LOADER_SLEEP_SOUNDS:
                    soundAdapter.swapCursor(cursor);
                    if (restorePosition != AdapterView.INVALID_POSITION) {
                        listView.setSelectionFromTop(restorePosition, listTop);
                        restorePosition = AdapterView.INVALID_POSITION;
                    }
                    if (playingPosition != AdapterView.INVALID_POSITION) {
                        // The new adapter has no selection yet, so this takes the new-row path in
                        // togglePlayback and starts that sound again.
                        togglePlayback(playingPosition);
                        playingPosition = AdapterView.INVALID_POSITION;
                    }
                    break;
                case LOADER_SLEEP_PHASES:
                    // The start and stop times begin at the record's own times and are widened to
                    // cover every phase. For example, a record from 23:00 to 07:00 with a phase
                    // from 22:50 to 23:20 starts at 22:50. Rows with id 0 are skipped, and the
                    // duration stays the record's own.
                    if (cursor != null) {
                        Time startTime = new Time();
                        startTime.set(sleepRecord.startDate);
                        Time stopTime = new Time();
                        stopTime.set(sleepRecord.endDate);
                        long duration = sleepRecord.getDurationSeconds();

                        ArrayList<SleepPhase> timebars = new ArrayList<>();

                        // On an empty cursor, moveToFirst leaves isAfterLast true, so no phases
                        // are added and updateSummary hides the timeline.
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            SleepPhase phase = new SleepPhase(cursor);
                            if (phase.id != 0) {
                                if (startTime.after(phase.startDate)) {
                                    startTime = phase.startDate;
                                }
                                if (stopTime.before(phase.endDate)) {
                                    stopTime = phase.endDate;
                                }
                                timebars.add(phase);
                            }
                            cursor.moveToNext();
                        }

                        updateSummary(startTime, stopTime, duration, timebars);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        boolean handled;

        final List<Integer> selectedItems = getCheckedPositions();
        switch (menuItem.getItemId()) {
            case R.id.menu_delete:
                for (Integer i : selectedItems) {
                    deleteHandler.deleteSound(soundAdapter.getSound(i));
                }
                // Ends the action mode, which also clears the checked rows.
                mode.finish();
                handled = true;
                break;
            default:
                handled = false;
        }

        return handled;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isAdded()) {
            View view = listView.getChildAt(0);
            int top;
            if (view != null) {
                top = view.getTop();
            } else {
                top = 0;
            }
            outState.putInt(EXTRA_TOP, top);
            outState.putInt(EXTRA_POSITION, listView.getFirstVisiblePosition());
            // A paused sound is not saved, so it will not auto-resume after recreation. Without a
            // record there is no sound adapter and nothing plays.
            outState.putInt(EXTRA_PLAYING, soundAdapter != null && soundAdapter.playing ? soundAdapter.selectedPosition : AdapterView.INVALID_POSITION);
        }
        super.onSaveInstanceState(outState);
    }
}
