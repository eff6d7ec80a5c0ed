/*
 * Saves the music chosen in MusicTrackListFragment for the wake-up or chill-out part of the alarm,
 * as picked by fragment.mode, and reloads the alarm when a query is run. selectTrack and
 * selectSilent both go through updateTrack. updateTrack diffs a copy against fragment.alarm and
 * starts an update tagged with the token. onUpdateComplete records real picks through RateState.
 * onQueryComplete replaces fragment.alarm from the first row, rebinds the adapter and always
 * closes the cursor.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dravitro.smartalarm.c.RateState;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.MusicTrack;

/**
 * Writes the alarm's track choice for the current mode, and reloads the alarm on request. Token
 * 0x01 marks a track pick and 0x02 marks the silent choice.
 */
class TrackUpdateHandler extends AsyncQueryHandler {

    final MusicTrackListFragment fragment;

    TrackUpdateHandler(MusicTrackListFragment fragment, Context context) {

        // The resolver comes from the context, and callbacks arrive on the thread that builds this
        // handler.
        super(context.getContentResolver());
        this.fragment = fragment;
    }

    final void selectSilent() {

        // Silent is stored as track id 0 with no URI. bindAlarm treats id 0 as silent.
        updateTrack(0x02, 0L, null);
    }

    private void updateTrack(final int taskId, long trackId, Uri trackUri) {

        // make another alarm here
        final Alarm next = new Alarm(fragment.alarm);
        // Mode 0 is wake-up and 1 is chill-out. Other values throw before any write.
        switch (fragment.mode) {

            case 0:

                next.wakeUp.musicTrackId = trackId;
                next.wakeUp.musicTrackUri = trackUri;
                break;

            case 1:

                next.chillOut.musicTrackId = trackId;
                next.chillOut.musicTrackUri = trackUri;
                break;

            default:
                throw new IllegalStateException();
        }

        // Picking the track already stored sends nothing, so onUpdateComplete does not run and
        // RateState records nothing.
        if (!fragment.alarm.equals(next)) {

            // there were changes made, so update
            final Uri uri = next.getUri();
            final ContentValues values = next.getChangedValues(fragment.alarm);
            // The cookie carries the new alarm, but onUpdateComplete does not read it.
            // fragment.alarm changes only when a reload completes.
            startUpdate(taskId, next, uri, values, null, null);
        }
    }

    final void selectTrack(Context context, MusicTrack track) {

        // The URI is resolved now with the caller's context and stored next to the id.
        updateTrack(0x01, track.id, track.getPlaybackUri(context));
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

        try {

            // A detached fragment, or one without an adapter, drops the result. The finally block
            // still closes the cursor.
            if (!fragment.isAdded() || fragment.adapter == null) {
                return;
            }

            // Only the first row is read.
            if (cursor != null && cursor.moveToFirst()) {

                this.fragment.alarm = new Alarm(cursor);
                this.fragment.adapter.bindAlarm(fragment.alarm);
            }
        }

        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {

        switch (token) {

            case 0x01:
                // Only a real track pick is recorded by RateState, not the silent choice.
                RateState.recordMusicUpdate(fragment.getActivity());
                break;

            case 0x02:
                break;
        }
    }
}
