/*
 * Aggregates one night of sleep tied to an alarm: a start and end time, three phase summaries and
 * a noise summary. It is built from a joined cursor, from a Parcel, or fresh from an alarm and a
 * start time. It serializes into ContentValues or a Parcel by writing its own fields first and
 * then asking each summary to append its part in a fixed order.
 */
package com.dravitro.smartalarm.provider.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.dravitro.smartalarm.provider.contract.SleepRecordTable;
import com.dravitro.smartalarm.util.ContentValuesHelper;
import com.dravitro.smartalarm.util.CursorHelper;
import com.dravitro.smartalarm.util.ParcelUtils;

public class SleepRecord implements Parcelable {

    public static final Creator<SleepRecord> CREATOR = new SleepRecordCreator();

    /**
     * Both times are final instances that constructors fill with Time.set, which copies the fields
     * of the given Time, so the record never shares a caller's Time object.
     */
    public final Time startDate = new Time();
    public final DeepSummary deepPhases;
    public final LightSummary lightPhases;
    public final AwakeSummary awakePhases;
    public final NoiseSummary noise;
    public final Time endDate = new Time();

    public long id;
    public long alarmId;

    public SleepRecord(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("sleep_record__id"));
        alarmId = cursor.getLong(cursor.getColumnIndexOrThrow("sleep_record_alarm_id"));
        startDate.set(CursorHelper.getTimeByName(cursor, "sleep_record_start_date"));
        endDate.set(CursorHelper.getTimeByName(cursor, "sleep_record_end_date"));
        deepPhases = new DeepSummary(cursor);
        lightPhases = new LightSummary(cursor);
        awakePhases = new AwakeSummary(cursor);
        noise = new NoiseSummary(cursor);
    }

    /**
     * Reads in exactly the order writeToParcel writes: the two ids, the two times, then the deep,
     * light, awake and noise summaries.
     */
    public SleepRecord(Parcel in) {
        id = in.readLong();
        alarmId = in.readLong();
        startDate.set(ParcelUtils.readTime(in));
        endDate.set(ParcelUtils.readTime(in));
        deepPhases = new DeepSummary(in);
        lightPhases = new LightSummary(in);
        awakePhases = new AwakeSummary(in);
        noise = new NoiseSummary(in);
    }

    /**
     * A new record starts and ends at the same instant, so its duration is 0 until endDate is
     * moved; id stays 0 until the record is stored.
     */
    public SleepRecord(Alarm alarm, Time startDate) {
        this.alarmId = alarm.id;
        this.startDate.set(startDate);
        this.endDate.set(startDate);
        this.deepPhases = new DeepSummary();
        this.lightPhases = new LightSummary();
        this.awakePhases = new AwakeSummary();
        this.noise = new NoiseSummary();
    }

    public Uri getUri() {
        return SleepRecordTable.uriForId(id);
    }

    /**
     * Negative or zero spans yield 0; a record from 23:00 to 06:30 the next day spans 27,000,000
     * ms, which is 27,000 seconds.
     */
    public long getDurationSeconds() {
        final long durationMillis = endDate.toMillis(false) - startDate.toMillis(false);
        return durationMillis <= 0 ? 0 : durationMillis / 1000;
    }

    public ContentValues toContentValues() {
        final ContentValues v = new ContentValues();
        // With an id of 0 the _id key is null, so an insert gets an ID assigned by the database.
        v.put("_id", id == 0 ? null : id);
        v.put("alarm_id", alarmId);
        ContentValuesHelper.putTime(v, "start_date", startDate);
        ContentValuesHelper.putTime(v, "end_date", endDate);
        deepPhases.fillDeepValues(v);
        lightPhases.fillLightValues(v);
        awakePhases.fillAwakeValues(v);
        noise.fillNoiseValues(v);
        return v;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SleepRecord{");
        sb.append("startDate=").append(startDate);
        sb.append(", deepPhases=").append(deepPhases);
        sb.append(", lightPhases=").append(lightPhases);
        sb.append(", awakePhases=").append(awakePhases);
        sb.append(", noise=").append(noise);
        sb.append(", endDate=").append(endDate);
        sb.append(", id=").append(id);
        sb.append(", alarmId=").append(alarmId);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(alarmId);
        ParcelUtils.writeTime(dest, startDate);
        ParcelUtils.writeTime(dest, endDate);
        deepPhases.writeToParcel(dest);
        lightPhases.writeToParcel(dest);
        awakePhases.writeToParcel(dest);
        noise.writeToParcel(dest);
    }
}
