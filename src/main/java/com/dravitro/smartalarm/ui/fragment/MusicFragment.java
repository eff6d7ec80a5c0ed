/*
 * Screen that shows music bundles as tabs, a header for the selected bundle with its title,
 * summary, track count, size and a download button, and a list that previews the bundle's tracks.
 * Loader 1 fills the tab adapter. Selecting a tab stores the bundle, redraws the header and
 * restarts loader 2 for that bundle's tracks. Tapping a track lazily creates one shared
 * MediaPlayer, whose listeners update the track adapter's current, preparing and playing state.
 * Sync status changes reach updateView through MusicSyncObserver while the fragment is resumed.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SyncStatusObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.c.DownloadState;
import com.dravitro.smartalarm.provider.contract.MusicBundleContract;
import com.dravitro.smartalarm.provider.contract.MusicTrackTable;
import com.dravitro.smartalarm.provider.domain.TracksInfo;
import com.dravitro.smartalarm.provider.domain.MusicBundle;
import com.dravitro.smartalarm.provider.domain.MusicTrack;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.smartalarm.ui.widget.OnTabSelectedListener;
import com.dravitro.smartalarm.ui.widget.SlidingTabView;
import com.dravitro.smartalarm.util.FontUtils;
import com.dravitro.smartalarm.util.NetworkUtils;

import java.io.IOException;

public class MusicFragment extends Fragment
        implements LoaderManager.LoaderCallbacks,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        OnTabSelectedListener
{
    /**
     * The handler is created with the fragment on the main thread, so MusicSyncObserver can post
     * status callbacks back onto it before any views are touched.
     */
    final Handler handler = new Handler();
    /**
     * Registered in onResume for pending and active sync changes. It is also called directly to
     * force an immediate refresh.
     */
    SyncStatusObserver syncObserver = new MusicSyncObserver(this);
    MusicTrackAdapter trackAdapter;
    MusicBundle bundle;
    /**
     * Holds the latest isSyncActive result, written by MusicSyncRunnable. It decides whether the
     * progress view and the Stop label appear.
     */
    boolean syncActive;
    /**
     * Created in onActivityCreated. toggleDownload sends its provider updates through this
     * instance.
     */
    MusicBundleQueryHandler queryHandler;
    /**
     * Handle returned by addStatusChangeListener. It is non-null only between onResume and
     * onPause.
     */
    private Object syncHandle;
    private TextView titleView;
    private TextView downloadButton;
    private ListView listView;
    private MediaPlayer mediaPlayer;
    private TextView summaryView;
    private TextView tracksInfoView;
    private View progressView;
    private MusicBundleAdapter bundleAdapter;
    /**
     * Pixel offset of the first visible track row. It is restored together with savedPosition once
     * the track cursor arrives.
     */
    private int topOffset;
    /**
     * First visible track position still waiting to be restored, or -1 when none is pending.
     */
    private int savedPosition;
    /**
     * Track position to start playing once the track cursor loads, or -1 for none. onTabSelected
     * clears it so that a newly selected bundle does not start playing.
     */
    private int playingPosition;
    private SlidingTabView tabView;

    /**
     * Resets the player instead of releasing it, so it can be reused. Clearing the current
     * position removes the playing and preparing state from every row.
     */
    private void stopPlayback()
    {
        Activity activity = getActivity();

        if (isAdded() && activity != null)
        {
            if (mediaPlayer != null)
            {
                mediaPlayer.reset();
            }
            trackAdapter.setCurrentPosition(-1);
        }
    }

    /**
     * Preparation runs asynchronously. The current row shows a spinner until
     * MusicPlayerPreparedListener starts playback or MusicPlayerErrorListener clears it. Only the
     * IOException from setDataSource is handled here. The player must already exist, which
     * togglePlayback ensures.
     */
    void playTrack(MusicTrack track)
    {
        trackAdapter.setPreparing(true);
        try
        {
            // Reset returns the player to the idle state that setDataSource needs, even if another
            // track was prepared or playing.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(getActivity(), track.getPlaybackUri(getActivity()));
            mediaPlayer.prepareAsync();
        }
        catch (IOException e)
        {
            Log.e(null, e.getMessage(), e);
            trackAdapter.setPreparing(false);
            Activity activity = getActivity();
            if (activity != null)
            {
                Toast.makeText(activity, R.string.sleep_sound_play_failure, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Redraws the header from bundle and syncActive. It is called on tab selection, at the end of
     * onActivityCreated and after every sync status change.
     */
    final void updateView()
    {
        // When no bundle is selected, the header views are hidden and nothing else is drawn.
        if (bundle == null)
        {
            downloadButton.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            summaryView.setVisibility(View.GONE);
            tracksInfoView.setVisibility(View.GONE);
            return;
        }

        downloadButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        summaryView.setVisibility(View.VISIBLE);
        tracksInfoView.setVisibility(View.VISIBLE);

        titleView.setText(bundle.title);
        summaryView.setText(bundle.summary);

        // The progress indicator is shown only while a sync is actually downloading the bundle
        boolean progressEnabled = syncActive && bundle.details.tracksState == DownloadState.DOWNLOADING;

        progressView.setVisibility(progressEnabled ? View.VISIBLE : View.GONE);

        TracksInfo details = bundle.details;
        // For 12 tracks, the plural resource picks its form for 12 and also receives 12 as the
        // format argument. The byte total becomes a localized short size string, and both go into
        // the info text.
        String tracksCount = getResources().getQuantityString(R.plurals.tracks_count, details.tracksCount, details.tracksCount);
        String tracksSize = Formatter.formatFileSize(getActivity(), details.tracksSize);

        tracksInfoView.setText(getString(R.string.music_bundle_tracks_info, tracksCount, tracksSize));

        // The button label follows the stored state: Download, Stop, Wait or Delete. Only Delete
        // uses the gray background.
        switch (details.tracksState)
        {
            case NONE:
                downloadButton.setText(R.string.download);
                downloadButton.setBackgroundResource(R.drawable.btn_orange_bg);
                break;

            case DOWNLOADING:

                // When a DOWNLOADING bundle has no active sync, the button text and background are
                // not set here, and an offline device also gets a toast.
                if (syncActive)
                {
                    downloadButton.setText(R.string.stop);
                    downloadButton.setBackgroundResource(R.drawable.btn_orange_bg);
                }
                else
                {
                    if (!NetworkUtils.isConnected(getActivity()))
                    {
                        Activity activity = getActivity();
                        if (activity != null)
                        {
                            Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case DELETING:
                downloadButton.setText(R.string.wait);
                downloadButton.setBackgroundResource(R.drawable.btn_orange_bg);
                break;

            case DOWNLOADED:
                downloadButton.setText(R.string.delete);
                downloadButton.setBackgroundResource(R.drawable.btn_gray_bg);
                break;
        }
    }

    /**
     * Tapping the current track pauses or resumes it, and tapping any other track makes it current
     * and prepares it from the start. The player and its three listeners are built on the first
     * tap and kept until onDetach releases them.
     */
    private void togglePlayback(int position)
    {
        Activity activity = getActivity();

        if (isAdded() && activity != null)
        {
            if (trackAdapter.isCurrent(position))
            {
                if (mediaPlayer != null)
                {
                    if (mediaPlayer.isPlaying())
                    {
                        mediaPlayer.pause();
                    }
                    else
                    {
                        mediaPlayer.start();
                    }
                    // isPlaying is read after the call, so the row shows the player's actual
                    // state.
                    trackAdapter.setPlaying(mediaPlayer.isPlaying());
                }
            }
            else
            {
                if (mediaPlayer == null)
                {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnErrorListener(new MusicPlayerErrorListener(this, activity));
                    mediaPlayer.setOnPreparedListener(new MusicPlayerPreparedListener(this));
                    mediaPlayer.setOnCompletionListener(new MusicPlayerCompletionListener(this));
                }

                trackAdapter.setCurrentPosition(position);

                MusicTrack track = trackAdapter.getCurrentTrack();

                // getCurrentTrack returns null for a position outside the loaded cursor, and then
                // only a failure toast is shown.
                if (track != null)
                {
                    playTrack(track);
                }
                else
                {
                    Toast.makeText(activity, R.string.sleep_sound_play_failure, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Switching tabs stops playback and empties the track list before the new tracks load, so the
     * old bundle's rows are never shown or played under the new header.
     */
    @Override
    public void onTabSelected(int position)
    {
        bundle = bundleAdapter.getBundle(position);
        if (bundle != null)
        {
            playingPosition = -1;
            updateView();
            stopPlayback();
            trackAdapter.swapCursor(null);

            // While the bundle is deleting, no track query runs and the list stays empty.
            if (bundle.details.tracksState != DownloadState.DELETING)
            {
                LoaderManager loaderManager = getLoaderManager();
                if (loaderManager != null)
                {
                    Bundle args = new Bundle();
                    args.putLong("music_bundle_id", bundle.id);
                    // restartLoader replaces any earlier track query for another bundle with one
                    // for this bundle id.
                    loaderManager.restartLoader(2, args, this);
                }
            }
        }
    }

    /**
     * Sends each loader's cursor to its adapter according to the loader id. For the track list, it
     * then applies the one-time scroll and playback restore from saved state and resets both to
     * -1, so later reloads neither jump nor restart playback.
     */
    public void deliverCursor(Loader<Cursor> loader, Cursor data)
    {
        switch (loader.getId())
        {
            case 1:
                bundleAdapter.swapCursor(data);
                break;

            case 2:
                trackAdapter.swapCursor(data);
                if (savedPosition != -1)
                {
                    if (listView != null)
                    {
                        listView.setSelectionFromTop(savedPosition, topOffset);
                    }
                    savedPosition = -1;
                }
                if (playingPosition != -1)
                {
                    togglePlayback(playingPosition);
                    playingPosition = -1;
                }
                break;
        }
    }

    /**
     * Runs after onCreateView has looked up the views. It wires both adapters and the query
     * handler, then starts the bundle loader. The header stays hidden until a tab supplies a
     * bundle.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        if (activity == null)
        {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }

        bundleAdapter = new MusicBundleAdapter(activity);
        tabView.setTabListener(this);
        tabView.setAdapter(bundleAdapter);

        trackAdapter = new MusicTrackAdapter(activity);
        listView.setOnItemClickListener(this);
        listView.setAdapter(trackAdapter);

        queryHandler = new MusicBundleQueryHandler(this, activity.getContentResolver());

        LoaderManager loaderManager = getLoaderManager();
        if (loaderManager != null)
        {
            loaderManager.initLoader(1, null, this);
        }

        updateView();

        if (activity instanceof HomeActivity)
        {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null)
            {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            HomeActivity homeActivity = (HomeActivity) activity;

            homeActivity.setDrawerIndicatorEnabled(true);
            homeActivity.setMenuEnabled(false);
            homeActivity.setActionBarTitle(getString(R.string.menu_music));
        }
    }

    @Override
    public void onClick(View view)
    {
        if (isAdded())
        {
            switch (view.getId())
            {
                case R.id.music_bundle_download:
                    if (bundle != null)
                    {
                        // toggleDownload writes a copy, so bundle changes only when the update
                        // completes.
                        queryHandler.toggleDownload(bundle);
                    }
                    break;
            }
        }
    }

    /**
     * The value -1 means no pending scroll or playback restore, and deliverCursor checks for it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            topOffset = savedInstanceState.getInt("top", 0);
            savedPosition = savedInstanceState.getInt("position", -1);
            playingPosition = savedInstanceState.getInt("playing_position", -1);
        }
        else
        {
            topOffset = 0;
            savedPosition = -1;
            playingPosition = -1;
        }
    }

    // Loader 1 loads the music bundles, loader 2 the tracks of the selected bundle
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        CursorLoader loader = null;

        // Returns null while the fragment is detached.
        if (isAdded())
        {
            loader = new CursorLoader(getActivity());

            switch (id)
            {
                case 1:
                    loader.setUri(MusicBundleContract.CONTENT_URI);
                    loader.setProjection(MusicBundleContract.PROJECTION);
                    break;

                case 2:
                    // getLong returns 0 when the key is absent, so both a missing id and an id of
                    // 0 give no loader.
                    long bundleId = args.getLong("music_bundle_id");
                    if (bundleId != 0)
                    {
                        loader.setUri(MusicTrackTable.uriForBundle(bundleId));
                        loader.setProjection(MusicTrackTable.projection);
                        loader.setSortOrder("music_track.title ASC");
                    }
                    else
                    {
                        loader = null;
                    }
                    break;
            }
        }
        return loader;
    }

    /**
     * Only looks up the views and attaches the click listener. onActivityCreated relies on these
     * fields when it attaches the adapters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        if (view != null)
        {
            tabView = (SlidingTabView) view.findViewById(R.id.pager_container);
            listView = (ListView) view.findViewById(android.R.id.list);
            titleView = (TextView) view.findViewById(R.id.music_bundle_title);
            summaryView = (TextView) view.findViewById(R.id.music_bundle_summary);
            tracksInfoView = (TextView) view.findViewById(R.id.music_bundle_tracks_info);
            downloadButton = (TextView) view.findViewById(R.id.music_bundle_download);
            progressView = view.findViewById(R.id.music_bundle_progress);

            downloadButton.setOnClickListener(this);

            FontUtils.applyTypeface(titleView, Typeface.NORMAL);
            FontUtils.applyTypeface(summaryView, Typeface.NORMAL);
            FontUtils.applyTypeface(tracksInfoView, Typeface.NORMAL);
            FontUtils.applyTypeface(downloadButton, Typeface.NORMAL);
        }
        return view;
    }

    /**
     * Releases the player's native resources when the fragment leaves its activity.
     */
    @Override
    public void onDetach()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
        }
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        togglePlayback(position);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        // The raw LoaderCallbacks signature passes the data as Object, so it is cast back to the
        // Cursor that both loaders produce.
        deliverCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader)
    {

    }

    /**
     * Unregisters the sync listener, so status callbacks stop while the fragment is not resumed.
     * onResume registers a new one.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (syncHandle != null)
        {
            ContentResolver.removeStatusChangeListener(syncHandle);
            syncHandle = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes once right away, because the listener only reports changes that happen after
        // it is registered.
        syncObserver.onStatusChanged(0);
        syncHandle = ContentResolver.addStatusChangeListener(
                ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, syncObserver);
    }

    /**
     * Saves the first visible row and its pixel offset. For example, if row 7 is scrolled 20
     * pixels above the top, it saves position 7 and top -20.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if (isAdded() && listView != null)
        {
            View view = listView.getChildAt(0);
            outState.putInt("top", (view != null) ? view.getTop() : 0);
            outState.putInt("position", listView.getFirstVisiblePosition());
            // The track is saved only while it is playing, so a paused or preparing track is
            // restored as none.
            outState.putInt("playing_position", (trackAdapter.playing) ? trackAdapter.position : -1);
        }

        super.onSaveInstanceState(outState);
    }
}
