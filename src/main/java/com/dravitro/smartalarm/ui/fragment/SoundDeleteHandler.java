/*
 * Deletes one recorded sleep sound through the content resolver off the main thread, using the URI
 * carried by the SleepSound itself as the target row.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.net.Uri;

import com.dravitro.smartalarm.provider.domain.SleepSound;

class SoundDeleteHandler extends AsyncQueryHandler {
    final StatisticsDayFragment fragment;

    public SoundDeleteHandler(StatisticsDayFragment fragment, ContentResolver contentResolver) {
        super(contentResolver);
        this.fragment = fragment;
    }

    public void deleteSound(SleepSound sound) {
        final Uri uri = sound.getUri();
        // Token 0 and null cookie, selection and arguments mean the delete is limited to the row
        // the URI names; onDeleteComplete is not overridden, so the result goes unused.
        startDelete(0, null, uri, null, null);
    }
}
