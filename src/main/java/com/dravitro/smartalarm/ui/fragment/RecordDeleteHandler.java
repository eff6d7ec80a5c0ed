/*
 * Deletes one sleep record in the background: deleteRecord starts an asynchronous delete on the
 * record's own URI with token 0, no cookie and no selection, so only that row is targeted.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

import com.dravitro.smartalarm.provider.domain.SleepRecord;

class RecordDeleteHandler extends AsyncQueryHandler {

    final StatisticsOverviewFragment owner;

    public RecordDeleteHandler(StatisticsOverviewFragment fragment, ContentResolver resolver) {
        super(resolver);

        owner = fragment;
    }

    public void deleteRecord(SleepRecord record) {
        startDelete(0, null, record.getUri(), null, null);
    }

}
