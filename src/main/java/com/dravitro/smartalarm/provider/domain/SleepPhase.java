/*
 * Models one typed interval inside a sleep record, with start and end times. It is loaded from a
 * cursor or a Parcel, or created open-ended with only a start. Its duration feeds the timeline bar
 * built for graphs, and toContentValues and writeToParcel serialize the same five fields.
 */
package com.dravitro.smartalarm.provider.domain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.dravitro.smartalarm.c.SleepPhaseType;
import com.dravitro.smartalarm.provider.contract.SleepPhaseTable;
import com.dravitro.smartalarm.ui.widget.graph.TimelineBar;
import com.dravitro.smartalarm.util.ContentValuesHelper;
import com.dravitro.smartalarm.util.CursorHelper;
import com.dravitro.smartalarm.util.ParcelUtils;

public class SleepPhase implements Parcelable {

    public static final Creator<SleepPhase> CREATOR = new SleepPhaseCreator();

    public long id;
    public long sleepRecordId;
    public SleepPhaseType type;
    public Time startDate;
    public Time endDate;

    public SleepPhase(Cursor cursor) {
        id = CursorHelper.getLongByName(cursor, "sleep_phase__id");
        sleepRecordId = CursorHelper.getIntByName(cursor, "sleep_phase_sleep_record_id");
        type = CursorHelper.getEnumByName(cursor, "sleep_phase_type", SleepPhaseType.values());
        startDate = CursorHelper.getTimeByName(cursor, "sleep_phase_start_date");
        endDate = CursorHelper.getTimeByName(cursor, "sleep_phase_end_date");
    }

    public SleepPhase(Parcel in) {
        id = in.readLong();
        sleepRecordId = in.readLong();
        type = ParcelUtils.readEnum(in, SleepPhaseType.values());
        startDate = ParcelUtils.readTime(in);
        endDate = ParcelUtils.readTime(in);
    }

    /**
     * endDate and id stay unset here; endDate must be assigned before getDurationSeconds or
     * getGraphSegment, because both dereference it.
     */
    public SleepPhase(long sleepRecordId, SleepPhaseType type, Time startDate) {
        this.sleepRecordId = sleepRecordId;
        this.type = type;
        this.startDate = startDate;
    }

    /**
     * Clamps reversed or equal times to 0 and truncates by integer division; a start of 22:00:00
     * and an end of 22:01:30.5 give 90500 ms, hence 90 seconds.
     */
    public long getDurationSeconds() {
        final long durationMillis = endDate.toMillis(false) - startDate.toMillis(false);
        return durationMillis <= 0 ? 0 : durationMillis / 1000;
    }

    /**
     * Passes the start in epoch milliseconds and the length in seconds, and lets the phase type
     * build the bar from them.
     */
    public TimelineBar getGraphSegment(Context context) {
        final long startDateMillis = startDate.toMillis(false);
        return type.createTimelineBar(context, startDateMillis, getDurationSeconds());
    }

    public Uri getUri() {
        return SleepPhaseTable.uriForId(id);
    }

    public ContentValues toContentValues() {
        final ContentValues v = new ContentValues();
        // An id of 0 means the phase is not yet stored, so _id goes in as null for the database to
        // assign.
        v.put("_id", id == 0 ? null : id);
        v.put("sleep_record_id", sleepRecordId);
        ContentValuesHelper.putEnum(v, "type", type);
        ContentValuesHelper.putTime(v, "start_date", startDate);
        ContentValuesHelper.putTime(v, "end_date", endDate);
        return v;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order of the Parcel constructor.
        dest.writeLong(id);
        dest.writeLong(sleepRecordId);
        ParcelUtils.writeEnum(dest, type);
        ParcelUtils.writeTime(dest, startDate);
        ParcelUtils.writeTime(dest, endDate);
    }
}
