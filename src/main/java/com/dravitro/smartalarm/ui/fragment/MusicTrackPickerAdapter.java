/*
 * Lists music tracks from a cursor, marks the alarm's chosen track, and previews tracks through
 * one shared MediaPlayer. The choice lives in three fields: an id that can arrive before any rows,
 * the resolved track, and the list position last loaded into the player. selectTrackById and
 * swapCursor turn the id into a track, and playSelected and playPosition load and toggle playback.
 * The player listeners set isPreparing and isPlaying, and notifyDataSetChanged makes bindView
 * redraw the spinner and the pause icon. releasePlayer frees the player once previewing is over.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.dravitro.smartalarm.provider.domain.MusicTrack;
import com.dravitro.smartalarm.provider.domain.MusicTrackAndBundle;

import java.io.IOException;

/**
 * Music track list adapter
 */
class MusicTrackPickerAdapter extends CursorAdapter {

    /**
     * Used to resolve each track's playback URI and passed to setDataSource.
     */
    private final Context context;
    private final LayoutInflater inflater;

    /**
     * selectedPosition is the row the player last loaded, or -1 for none. selectedTrackId is the
     * alarm's stored choice and may be set before any cursor exists. selectedTrack is the matching
     * row once it is found.
     */
    private int selectedPosition = -1;
    private long selectedTrackId;
    private MusicTrack selectedTrack;

    /**
     * Also written by the player listeners. bindView reads these flags to draw the spinner or the
     * pause icon.
     */
    boolean isPreparing;
    boolean isPlaying;

    private MediaPlayer player;

    public MusicTrackPickerAdapter(final Context context) {
        // Starts without a cursor, and rows arrive through swapCursor. With autoRequery off, the
        // loader supplies fresh cursors.
        super(context, null, false /* autoRequery */);

        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // newView sets the holder, and a view without one is left unchanged.
        final MusicTrackPickerViewHolder holder = (MusicTrackPickerViewHolder) view.getTag();
        if (holder != null && cursor != null) {

            // The preparing and playing flags apply only to the row whose id matches
            // selectedTrack.
            final MusicTrack track = new MusicTrack(cursor);

            boolean bSelected = false;
            boolean bIsPreparing = false;
            boolean bIsPlaying = false;
            if (selectedTrack != null) {

                // Rows are matched by id rather than by position, so the marks follow the track
                // when a new cursor shifts rows.
                bIsPlaying = this.isPlaying && track.id == selectedTrack.id;
                bIsPreparing = this.isPreparing && track.id == selectedTrack.id;
                bSelected = selectedTrack.id == track.id;
            }

            holder.bind(context, track, bSelected, bIsPreparing, bIsPlaying);
        }
    }

    /**
     * Clears the choice but leaves the player and its flags untouched.
     */
    public void clearSelection() {

        selectedPosition = -1;
        // 0 is the "nothing stored" value that playSelected and selectTrackById test for.
        selectedTrackId = 0L;
        selectedTrack = null;

        notifyDataSetChanged();
    }

    /**
     * Returns null when the superclass has no row at that position.
     */
    public MusicTrackAndBundle getTrackItem(final int position) {

        // super.getItem moves the adapter's cursor to that position and returns it, so the track
        // is read from that row.
        final Cursor cursor = (Cursor) super.getItem(position);
        return cursor == null ? null : new MusicTrackAndBundle(cursor);
    }

    @Override
    public Object getItem(int position) {

        // Overridden so list callers get a MusicTrackAndBundle instead of the raw cursor.
        return getTrackItem(position);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // attachToRoot is false because the list adds the row itself. The parent is still passed
        // so its layout params apply.
        final View result =
            inflater.inflate(com.dravitro.smartalarm.googleplay.paid.R.layout.list_item_alarm_music_internal_track, parent, false);

        if (result != null) {

            final MusicTrackPickerViewHolder holder = new MusicTrackPickerViewHolder();
            holder.findViews(result);
            result.setTag(holder);
        }

        return result;
    }

    /**
     * Tapping the selected row pauses or resumes it, and tapping another row loads and prepares
     * that track. Returns false only when the row has no track or setDataSource throws, after
     * calling errorListener with a null player.
     */
    public boolean playPosition(int position, final MediaPlayer.OnErrorListener errorListener) {

        // A repeat tap on the same position only toggles. No reload happens, so a paused track
        // resumes where it stopped.
        if (selectedPosition == position) {

            // While it is still preparing, the prepared listener starts it.
            if (player != null && !this.isPreparing) {

                // play or pause the current selected track
                if (player.isPlaying()) {
                    player.pause();
                }
                else {

                    player.start();
                }

                // The flag is read back from the player, so it matches what the player actually
                // did.
                this.isPlaying = player.isPlaying();
            }
        }
        else {

            // This local shadows the selectedTrack field, and the field takes its value only at
            // the end.
            MusicTrackAndBundle selectedTrack = getTrackItem(position);
            if (selectedTrack == null) {

                // The listener gets a null player and zero codes here, so it must not rely on the
                // MediaPlayer argument.
                errorListener.onError(null, 0, 0);
                return false;
            }

            // A single player is reused and its prepared and completion listeners are bound only
            // once. The error listener is bound on each call, so errors reach this call's listener.
            if (player == null) {

                player = new MediaPlayer();

                player.setOnPreparedListener(new PlaybackPreparedListener(this));
                player.setOnCompletionListener(new PlaybackCompletionListener(this));
            }
            player.setOnErrorListener(new ErrorForwardingListener(this, errorListener));

            // otherwise play the selected track
            try {

                // reset returns the player to idle, so a new source can be set whatever state it
                // was in.
                player.reset();
                player.setDataSource(context, selectedTrack.track.getPlaybackUri(context));
                // Asynchronous: PlaybackPreparedListener starts playback and clears isPreparing.
                player.prepareAsync();

                this.isPreparing = true;
                this.isPlaying = false;
            }
            catch (IOException e) {

                Log.e(null, e.getMessage(), e);
                errorListener.onError(null, 0, 0);
                return false;
            }

            // The selection moves only after the source was accepted.
            this.selectedPosition = position;
            this.selectedTrack = selectedTrack.track;
        }

        // Redraws every row so the old row loses its marks and the new one shows the spinner.
        notifyDataSetChanged();
        return true;
    }

    /**
     * Plays the row whose id equals selectedTrackId. Returns false when no id is stored, the list
     * is empty, or no row matches.
     */
    public boolean playSelected(final MediaPlayer.OnErrorListener errorListener) {

        int mediaCount = getCount();
        if (selectedTrackId == 0L || mediaCount <= 0) {
            return false;
        }

        // For example, with selectedTrackId 42 and rows with ids 7, 42 and 9, the loop stops at i
        // = 1 and plays that position.
        for (int i = 0; i < mediaCount; i++) {

            final MusicTrackAndBundle musicTrack = getTrackItem(i);
            if (musicTrack != null && musicTrack.track.id == selectedTrackId) {

                // At most one row is played, the first whose id matches.
                return playPosition(i, errorListener);
            }
        }

        return false;
    }

    /**
     * Pauses without redrawing the list. isPreparing and the selection are left unchanged.
     */
    public void pausePlayback()
    {
        if (player != null)
        {
            if (player.isPlaying())
            {
                player.pause();
            }
            this.isPlaying = player.isPlaying();
        }
    }

    /**
     * Releases the shared player once previewing is over.
     */
    public void releasePlayer() {

        if (player != null) {

            player.release();
        }
    }

    /**
     * Stores the alarm's chosen track id and, when rows exist, resolves it to a track and redraws.
     * For example, with rows 7 and 42, selectTrackById(42) sets both fields and redraws, while
     * selectTrackById(5) changes nothing.
     */
    public void selectTrackById(long trackId) {

        // An id that is already stored needs no scan.
        if (selectedTrackId == trackId) {
            return;
        }

        // if we currently have a selected track, see if we're attempting to update it
        if (selectedTrack != null && selectedTrack.id == trackId) {

            // The track is already resolved, so only the id is stored and no redraw is needed.
            this.selectedTrackId = trackId;
            return;
        }

        // scan for the track in storage
        final int count = getCount();
        // With no rows yet, the id is kept so that swapCursor and playSelected can resolve it
        // later.
        if (count == 0) {

            // we're just deferring the selection of the item
            // it didn't exist but we hold onto the id for longer
            this.selectedTrackId = trackId;
            return;
        }

        boolean bFound = false;
        MusicTrack track = null;
        for (int i = 0; i < count; i++) {

            final MusicTrackAndBundle trackAndBundle = getTrackItem(i);
            if (trackAndBundle == null) {
                continue;
            }

            if (trackAndBundle.track.id == trackId) {

                bFound = true;
                track = trackAndBundle.track;
                break;
            }
        }

        // If rows exist and none matches, the previous selection is kept.
        if (!bFound) {
            trackId = 0L;
        }

        // Passing 0 while rows exist does not clear the selection here. clearSelection does that.
        if (trackId != 0L) {

            this.selectedTrackId = trackId;
            this.selectedTrack = track;
            notifyDataSetChanged();
        }
    }

    /**
     * Resolves a pending selectedTrackId against the incoming rows before passing the cursor on,
     * so bindView can mark the row. Moving the cursor here does no harm, because CursorAdapter
     * positions the cursor itself for each row.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {

        // keep the selected track current with the new cursor
        if (selectedTrackId != 0L) {

            // A track already resolved for this id skips the scan, so a new cursor is walked only
            // while the id is still pending.
            boolean bFound = (selectedTrack != null && selectedTrack.id == selectedTrackId);
            if (!bFound && newCursor != null) {

                // Starting before the first row lets moveToNext visit every row, whatever position
                // the cursor was at.
                newCursor.moveToPosition(-1);

                while (newCursor.moveToNext()) {

                    final MusicTrack track = new MusicTrack(newCursor);
                    if (track.id == selectedTrackId) {
                        bFound = true;
                        selectedTrack = track;
                        break;
                    }
                }
            }
        }

        // CursorAdapter.swapCursor returns the old cursor without closing it and notifies the list
        // of the new data.
        return super.swapCursor(newCursor);
    }
}
