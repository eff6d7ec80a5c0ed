/*
 * Loads an alarm's sleep record asynchronously and, once it arrives, starts RecordService's
 * recorders for it. The query token chooses which recorders: 100 starts both, 101 only motion and
 * 102 only noise. The alarm's sleep mode must also allow each recorder.
 */
package com.dravitro.smartalarm.app;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.dravitro.smartalarm.provider.contract.SleepRecordTable;
import com.dravitro.smartalarm.provider.domain.SleepMode;
import com.dravitro.smartalarm.provider.domain.SleepRecord;

/** @see RecordService */
class SleepRecordQueryHandler extends AsyncQueryHandler {

	final RecordService service;

	public SleepRecordQueryHandler(final RecordService service, final ContentResolver cr) {
		super(cr);
		this.service = service;
	}

	private void queryRecords(final int token) {
		// Reads service.alarm when called, so RecordService must store the alarm before any of the
		// query methods runs.
		final Uri uri = SleepRecordTable.uriForId(service.alarm.sleepRecordId);
		startQuery(token, null, uri, SleepRecordTable.projection, null, null, null);
	}

	public void queryAll() {
        queryRecords(100);
	}

	public void queryPhase() {
        queryRecords(101);
    }

	public void queryNoise() {
        queryRecords(102);
    }

	@Override
	protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
		SleepRecord r = null;
		try {
			// Only the first row is read; a null or empty cursor leaves r null.
			if (cursor != null && cursor.moveToFirst()) {
				r = new SleepRecord(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Without a record no recorder starts, although the service has already gone foreground.
		if (r == null) {
			Log.v(RecordService.tag, "SleepRecord not found in database, bail.");
		} else {
			SleepMode sleepMode = service.alarm.sleepMode;
			// Example: token 101 with a mode that is both phase and noise starts only the motion
			// recorder, while token 100 starts both.
			if (sleepMode.isPhase() && (token == 101 || token == 100)) {
				service.phaseController.startRecording(service, service.alarm, r);
			}
			if (sleepMode.isNoise() && (token == 102 || token == 100)) {
				service.noiseController.start(service, r);
			}
		}
	}
}
