/*
 * Extends the chill-out settings with a vibrate flag to describe an alarm's wake-up stage, and
 * reuses the inherited track, volume and duration fields for wake-up values. It loads from a
 * cursor or a Parcel, or copies another instance. It writes only changed columns into
 * ContentValues, and in a Parcel it appends vibrate after the inherited fields.
 */
package com.dravitro.smartalarm.provider.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.dravitro.smartalarm.util.ContentValuesHelper;
import com.dravitro.smartalarm.util.CursorHelper;

public class WakeUp extends ChillOut {

    public boolean vibrate;

    /**
     * super(cursor) reads the chill-out columns first, so the cursor must contain both the
     * alarm_chill_out_ and alarm_wake_up_ columns, even though the chill-out values are then
     * replaced.
     */
    public WakeUp(Cursor cursor) {
        super(cursor);
        // The inherited fields are overwritten with the wake-up columns; duration holds the wake-up window.
        musicTrackId = cursor.getLong(cursor.getColumnIndexOrThrow("alarm_wake_up_music_track_id"));
        musicTrackUri = CursorHelper.getUriByName(cursor, "alarm_wake_up_music_track_uri");
        volume = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_wake_up_volume"));
        duration = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_wake_up_window"));
        vibrate = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_wake_up_vibrate")) == 1;
    }

    /**
     * The inherited fields come first in the Parcel, then vibrate as an int, where only 1 means
     * true.
     */
    public WakeUp(Parcel in) {
        super(in);
        vibrate = in.readInt() == 1;
    }

    public WakeUp(WakeUp other) {
        super(other);
        vibrate = other.vibrate;
    }

    /**
     * Works like putChangedValues but with wake_up_ keys, storing duration as wake_up_window and
     * vibrate as 1 or 0; for example, switching only vibrate on adds just wake_up_vibrate=1.
     */
    public void putChangedWakeUpValues(ContentValues v, WakeUp source) {
        if (musicTrackId != source.musicTrackId) {
            v.put("wake_up_music_track_id", musicTrackId);
        }
        if (musicTrackUri != null ? !musicTrackUri.equals(source.musicTrackUri) : source.musicTrackUri != null) {
            ContentValuesHelper.putUri(v, "wake_up_music_track_uri", musicTrackUri);
        }
        if (volume != source.volume) {
            v.put("wake_up_volume", volume);
        }
        if (duration != source.duration) {
            v.put("wake_up_window", duration);
        }
        if (vibrate != source.vibrate) {
            v.put("wake_up_vibrate", vibrate ? 1 : 0);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        dest.writeInt(vibrate ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WakeUp)) return false;
        if (!super.equals(o)) return false;

        final WakeUp wakeUp = (WakeUp) o;

        return vibrate == wakeUp.vibrate;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (vibrate ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("WakeUp{");
        sb.append("vibrate=").append(vibrate);
        sb.append('}');
        return sb.toString();
    }
}
