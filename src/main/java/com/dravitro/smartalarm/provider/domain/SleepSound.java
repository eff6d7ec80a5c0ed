/*
 * Represents one sound clip recorded during sleep: when it started, how many seconds it lasts and
 * the file that holds it. Instances are read from a joined cursor or a Parcel, and every field
 * except id is final. Equality and hashing cover all four fields, and start times are compared by
 * instant.
 */
package com.dravitro.smartalarm.provider.domain;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.dravitro.smartalarm.provider.contract.SleepSoundTable;
import com.dravitro.smartalarm.util.CursorHelper;
import com.dravitro.smartalarm.util.ParcelUtils;

import java.io.File;

public class SleepSound implements Parcelable {

    public static final Creator<SleepSound> CREATOR = new SleepSoundCreator();

    public final Time startDate;
    public final int durationSeconds;
    public final File path;
    public long id;

    public SleepSound(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("sleep_sound__id"));
        startDate = CursorHelper.getTimeByName(cursor, "sleep_sound_start_date");
        // Unlike the other columns, this name is camel-cased, so it must match the cursor's alias
        // exactly or getColumnIndexOrThrow throws.
        durationSeconds = cursor.getInt(cursor.getColumnIndexOrThrow("sleep_sound_durationSeconds"));
        path = CursorHelper.getFileByName(cursor, "sleep_sound_path");
    }

    /**
     * Reads id, start time, duration and file in the order writeToParcel writes them.
     */
    public SleepSound(Parcel in) {
        id = in.readLong();
        startDate = ParcelUtils.readTime(in);
        durationSeconds = in.readInt();
        path = ParcelUtils.readFile(in);
    }

    public Uri getUri() {
        return SleepSoundTable.withId(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SleepSound)) return false;

        final SleepSound that = (SleepSound) o;

        if (durationSeconds != that.durationSeconds) return false;
        if (id != that.id) return false;
        if (path != null ? !path.equals(that.path) : that.path != null) return false;
        // Time.compare orders by instant, so two Time objects for the same moment in different
        // time zones count as equal here.
        if (Time.compare(startDate, that.startDate) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The Time hashes by its instant, as equals compares it.
        int result = Long.valueOf(startDate.toMillis(false)).hashCode();
        result = 31 * result + durationSeconds;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SleepSound{");
        sb.append("startDate=").append(startDate);
        sb.append(", durationSeconds=").append(durationSeconds);
        sb.append(", path=").append(path);
        sb.append(", id=").append(id);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        ParcelUtils.writeTime(dest, startDate);
        dest.writeInt(durationSeconds);
        ParcelUtils.writeFile(dest, path);
    }
}
