/*
 * Lists downloaded music tracks so the user can pick an alarm's wake-up or chill-out track. The
 * arguments carry the alarm and mode. onActivityCreated builds the adapter, binds the alarm's
 * current selection and starts loader 1. That loader's cursor feeds the adapter, then restores the
 * saved scroll position and resumes playback if it was on. A click either selects and stores a
 * track through TrackUpdateHandler, selects silence, or asks the host to import music.
 * onCreateView must run before onActivityCreated, because the latter sets the adapter on the list
 * view.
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
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravitro.smartalarm.c.DownloadState;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.provider.contract.MusicTrackBundleTable;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.MusicTrack;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.smartalarm.ui.widget.StateSaver;

public class MusicTrackListFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
                   AdapterView.OnItemClickListener,
                   StateSaver {

    AlarmMusicTrackAdapter adapter;
    Alarm alarm;

    int mode;

    /**
     * -1 means no scroll position is waiting to be restored. It is set from saved state and reset
     * after the first load applies it.
     */
    private int firstVisiblePosition = -1;
    private int scrollTop;

    /**
     * Set when saved state says playback was on, so the selected track starts only once the cursor
     * has arrived.
     */
    private boolean pendingPlayback = false;

    private ImportRequestListener importListener;
    private ListView listView;

    private TrackUpdateHandler trackHandler;

    public static Bundle createArguments(Alarm alarm, int mode) {

        final Bundle result = new Bundle();
        result.putParcelable("alarm", alarm);
        result.putInt("mode", mode);

        return result;
    }

    /**
     * Ignores results once the fragment is detached. For loader 1 it swaps in the cursor first,
     * because both the scroll restore (applied once, then reset to -1) and the resumed playback
     * need the rows to exist.
     */
    public void onTracksLoaded(final Loader<Cursor> loader, Cursor data) {

        final Activity activity = getActivity();
        if (!isAdded() || activity == null) {
            return;
        }

        switch (loader.getId()) {

            case 1: {

                adapter.updateCursor(data);
                if (firstVisiblePosition != -1) {

                    if (listView != null) {
                        listView.setSelectionFromTop(this.firstVisiblePosition, scrollTop);
                    }
                    firstVisiblePosition = -1;
                }

                if (pendingPlayback) {

                    adapter.playSelected(new SilentErrorListener(this));
                    pendingPlayback = false;
                }
                break;
            }
        }
    }

    // StateSaver implementation

    @Override
    public void saveState(Bundle state) {

        // Re-reads the alarm named in the bundle from the provider.
        // TrackUpdateHandler.onQueryComplete then replaces fragment.alarm and rebinds the
        // adapter.
        if (state != null) {

            final Alarm alarm = state.getParcelable("alarm");
            // Does nothing when the bundle holds no alarm.
            if (alarm != null) {

                // reload the alarm
                final Uri alarmUri = alarm.getUri();
                trackHandler.startQuery(0, null, alarmUri, AlarmContract.PROJECTION, null, null, null);
            }
        }
    }

    // Fragment overrides

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        final Bundle args = getArguments();
        // Without arguments the fragment ends up with no adapter, no handler and no loader.
        if (args == null) {
            return;
        }

        final Context context = getActivity();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }

        // On recreation the saved alarm takes priority over the arguments, so a selection made
        // after the fragment was created survives. Missing keys keep the current field defaults.
        if (savedInstanceState != null) {

            // restore scroll top
            scrollTop = savedInstanceState.getInt("top", scrollTop);

            // restore the first visible position
            this.firstVisiblePosition = savedInstanceState.getInt("first_visible_position", this.firstVisiblePosition);

            // if we're playing best to start it after data load
            pendingPlayback = savedInstanceState.getBoolean("playing", this.pendingPlayback);

            // recover the alarm
            this.alarm = savedInstanceState.getParcelable("alarm");
        }
        else {

            this.alarm = args.getParcelable("alarm");
        }

        // A missing mode becomes -1, which makes bindAlarm throw IllegalStateException.
        this.mode = args.getInt("mode", -1);

        // music adapter for the internal tracks
        MusicTrackPickerAdapter trackAdapter = new MusicTrackPickerAdapter(context);

        // wrap it mode-specific extensions
        this.adapter = new AlarmMusicTrackAdapter(context, trackAdapter, mode);

        // set our alarm's track selection state on the adapter
        this.adapter.bindAlarm(this.alarm);
        // Relies on listView having been set in onCreateView.
        listView.setAdapter(adapter);

        final Activity activity = getActivity();
        // Up navigation, the disabled drawer and menu, and the title are applied only when the
        // host is a HomeActivity.
        if (activity instanceof HomeActivity) {

            final HomeActivity home = (HomeActivity) activity;

            final ActionBar actionBar = home.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            home.setDrawerIndicatorEnabled(false);
            home.setMenuEnabled(false);
            home.setActionBarTitle(getString(R.string.set_track));
        }

        // Must exist before any click or saveState call reaches trackHandler.
        trackHandler = new TrackUpdateHandler(this, context);

        // initialze library
        final LoaderManager loaderManager = getLoaderManager();
        if (loaderManager != null) {
            // initLoader reuses an existing loader with id 1 across recreation and delivers its
            // last cursor again.
            loaderManager.initLoader(1, null, this);
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // Hosts that do not implement ImportRequestListener leave importListener null, so the
        // import row does nothing.
        if (activity instanceof ImportRequestListener) {

            this.importListener = (ImportRequestListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Lets this fragment receive onOptionsItemSelected for the home/up item.
        setHasOptionsMenu(true);
    }

    // LoaderCallbacks implementation

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        if (!isAdded()) {
            return null;
        }

        final CursorLoader result = new CursorLoader(getActivity());

        switch (id) {

            case 1:

                // Limits the list to tracks in downloaded bundles. Preloaded tracks come first,
                // then bundle sort order, then title.
                result.setUri(MusicTrackBundleTable.uriForState(DownloadState.DOWNLOADED));
                result.setProjection(MusicTrackBundleTable.projection);
                result.setSortOrder("music_track.preloaded DESC, music_bundle.sort_order ASC, music_track.title ASC");
                break;
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View content = inflater.inflate(R.layout.fragment_alarm_music_track_internal,
                                              container,
                                              false);
        if (content != null) {

            listView = (ListView) content.findViewById(android.R.id.list);
            listView.setOnItemClickListener(this);
        }

        return content;
    }

    /**
     * Releases the adapter's media player so preview playback does not outlive the fragment, and
     * drops the host reference.
     */
    @Override
    public void onDetach() {

        super.onDetach();
        if (adapter != null) {

            adapter.releasePlayer();
        }

        if (importListener != null) {

            this.importListener = null;
        }
    }

    // list item selection

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final Activity activity = getActivity();
        if (!isAdded() || activity == null) {
            return;
        }

        // A null result covers a header row, a playback that did not start and a row with no
        // track; in those cases the clicked view's id decides what happens.
        final MusicTrack track = adapter.selectTrackAt(position, new ToastErrorListener(this, activity));
        if (track != null) {

            // persist the selection state
            trackHandler.selectTrack(activity, track);
        }
        else {

            // Header views with other ids fall through with no action.
            switch (view.getId()) {

                case R.id.music_track_item_silent:

                    // they selected the "Silent" item so clear selection out
                    trackHandler.selectSilent();
                    break;

                case R.id.alarm_music_track_import: {

                    final ImportRequestListener importListener = this.importListener;
                    if (importListener != null) {

                        importListener.onImportRequested();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        onTracksLoaded(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final boolean result;
        switch (item.getItemId()) {

            case android.R.id.home: {

                final Activity activity = getActivity();
                if (activity != null) {

                    activity.onBackPressed();
                }
                result = true;
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (isAdded()) {

            final ListView listView = this.listView;
            if (listView != null) {

                // Saves the first child's pixel offset so that setSelectionFromTop can restore the
                // exact scroll position; an empty list saves 0.
                final View c = listView.getChildAt(0);
                outState.putInt("top", c == null ? 0 : c.getTop());
                outState.putInt("first_visible_position", listView.getFirstVisiblePosition());
            }

            final AlarmMusicTrackAdapter adapter = this.adapter;
            if (adapter != null) {

                // Read back as pendingPlayback, so playback resumes after the reload.
                outState.putBoolean("playing", adapter.isPlaying());
            }

            // Saved so that onActivityCreated prefers it over the original arguments.
            outState.putParcelable("alarm", alarm);
        }
        super.onSaveInstanceState(outState);
    }
}
