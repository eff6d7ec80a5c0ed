/*
 * Holds one alarm's chill-out settings: a music track by ID and URI, a duration and a volume. An
 * instance is read from a joined alarm cursor, read from a Parcel, or copied from another
 * instance. putChangedValues then compares an edited copy against the original and writes only the
 * fields that differ. The class is not Parcelable itself, so an owning object must call
 * writeToParcel and the Parcel constructor at matching positions. WakeUp extends it and reuses
 * these four fields for its own columns.
 */
package com.dravitro.smartalarm.provider.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.dravitro.smartalarm.util.ContentValuesHelper;
import com.dravitro.smartalarm.util.CursorHelper;
import com.dravitro.smartalarm.util.ParcelUtils;

public class ChillOut {

    public long musicTrackId;
    public Uri musicTrackUri;
    public int duration;
    public int volume;

    /**
     * Cursor columns carry an alarm_chill_out_ prefix, so the cursor must expose them under those
     * names; a missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public ChillOut(Cursor cursor) {
        musicTrackId = cursor.getLong(cursor.getColumnIndexOrThrow("alarm_chill_out_music_track_id"));
        musicTrackUri = CursorHelper.getUriByName(cursor, "alarm_chill_out_music_track_uri");
        duration = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_chill_out_duration"));
        volume = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_chill_out_volume"));
    }

    /**
     * Reads fields in the order writeToParcel writes them; changing one side without the other
     * misaligns every later value in the Parcel.
     */
    public ChillOut(Parcel in) {
        musicTrackId = in.readLong();
        musicTrackUri = ParcelUtils.readParcelable(in, Uri.CREATOR);
        duration = in.readInt();
        volume = in.readInt();
    }

    public ChillOut(ChillOut other) {
        musicTrackId = other.musicTrackId;
        musicTrackUri = other.musicTrackUri;
        duration = other.duration;
        volume = other.volume;
    }

    /**
     * Adds to v only the fields that differ from source, using chill_out_ keys without the alarm_
     * prefix. For example, if only volume went from 50 to 70, v gains just chill_out_volume=70,
     * and equal objects add nothing.
     */
    public void putChangedValues(ContentValues v, ChillOut source) {
        if (musicTrackId != source.musicTrackId) {
            v.put("chill_out_music_track_id", musicTrackId);
        }
        if (musicTrackUri != null ? !musicTrackUri.equals(source.musicTrackUri) : source.musicTrackUri != null) {
            ContentValuesHelper.putUri(v, "chill_out_music_track_uri", musicTrackUri);
        }
        if (duration != source.duration) {
            v.put("chill_out_duration", duration);
        }
        if (volume != source.volume) {
            v.put("chill_out_volume", volume);
        }
    }

    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(musicTrackId);
        ParcelUtils.writeParcelable(dest, flags, musicTrackUri);
        dest.writeInt(duration);
        dest.writeInt(volume);
    }

    /**
     * A track ID of 0 counts as unset whatever the URI, duration or volume hold.
     */
    public boolean isUnset() {
        return musicTrackId == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChillOut)) return false;

        final ChillOut chillOut = (ChillOut) o;

        if (duration != chillOut.duration) return false;
        if (volume != chillOut.volume) return false;
        if (musicTrackId != chillOut.musicTrackId) return false;

        return musicTrackUri != null ? musicTrackUri.equals(chillOut.musicTrackUri) : chillOut.musicTrackUri == null;
    }

    @Override
    public int hashCode() {
        int result = (int) (musicTrackId ^ (musicTrackId >>> 32));
        result = 31 * result + (musicTrackUri != null ? musicTrackUri.hashCode() : 0);
        result = 31 * result + duration;
        result = 31 * result + volume;
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ChillOut{");
        sb.append("musicTrackId=").append(musicTrackId);
        sb.append(", musicTrackUri=").append(musicTrackUri);
        sb.append(", duration=").append(duration);
        sb.append(", volume=").append(volume);
        sb.append('}');
        return sb.toString();
    }
}
