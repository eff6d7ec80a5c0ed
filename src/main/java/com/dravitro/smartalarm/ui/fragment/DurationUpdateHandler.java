/*
 * Saves a duration picked in the chill-out dialog to the fragment's alarm. updateDuration copies
 * the alarm and sets the wake-up or chill-out duration according to fragment.mode. It then starts
 * an asynchronous update carrying the changed values, and onUpdateComplete dismisses the dialog.
 * fragment.alarm itself is never modified here.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.dravitro.smartalarm.provider.domain.Alarm;

/**
 * Writes the new duration asynchronously and closes the dialog when the provider reports that the
 * update is done.
 */
class DurationUpdateHandler extends AsyncQueryHandler {

    final AlarmChillOutDialogFragment fragment;

    /**
     * AsyncQueryHandler delivers its callbacks to the thread that creates it, so that thread needs
     * a Looper, usually the main thread.
     */
    public DurationUpdateHandler(AlarmChillOutDialogFragment fragment, ContentResolver cr) {

        super(cr);
        this.fragment = fragment;
    }

    final void updateDuration(int duration) {

        // Changes go on a copy, so fragment.alarm stays the baseline for both equals and
        // getChangedValues.
        final Alarm next = new Alarm(fragment.alarm);
        // Mode 0 edits the wake-up part and 1 edits the chill-out part. Any other value throws
        // before anything is written.
        switch (fragment.mode) {

            case 0:
                next.wakeUp.duration = duration;
                break;
            case 1:
                next.chillOut.duration = duration;
                break;
            default:
                throw new IllegalStateException();
        }

        // Picking the current duration sends no update. In that case onUpdateComplete never runs
        // and the dialog stays open.
        if (!fragment.alarm.equals(next)) {

            final Uri uri = next.getUri();
            final ContentValues values = next.getChangedValues(fragment.alarm);
            // Token 0 and a null cookie, since onUpdateComplete reads neither. The selection is
            // null, so the URI alone picks the row.
            startUpdate(0,                                      // token
                        null,                                   // cookie
                        uri,                                    // uri
                        values,                                 // values
                        null,                                   // selection
                        null);                                  // selection args
        }
    }

    @Override
    protected void onUpdateComplete(final int token, Object cookie, int result) {

        // Runs on the thread that created the handler, after the write has finished. A dialog
        // already detached, as by a rotation, is not dismissed again.
        if (fragment.isAdded()) {
            fragment.dismiss();
        }
    }
}
