/*
 * Writes nullable values to a Parcel and reads them back, each preceded by an int flag: 0 for
 * null, 1 for present. Flags and values are read by position, so reads must come in the same order
 * as the writes and use the matching method.
 */
package com.dravitro.smartalarm.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import java.io.File;

public final class ParcelUtils {
    /**
     * Stores the constant's name, not its ordinal. Reordering constants is therefore harmless, but
     * renaming one makes readEnum return null.
     */
    public static <T extends Enum<T>> void writeEnum(Parcel dest, T enumValue) {
        if (enumValue == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(enumValue.name());
        }
    }

    public static <T extends Enum<T>> T readEnum(Parcel in, T[] values) {
        final T result;

        if (in.readInt() == 0) {
            result = null;
        } else {
            final String name = in.readString();
            T found = null;

            for (T v : values) {
                if (name.equals(v.name())) {
                    found = v;
                    break;
                }
            }

            result = found;
        }

        return result;
    }

    public static void writeTime(Parcel dest, Time time) {
        if (time == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeLong(time.toMillis(false));
        }
    }

    /**
     * Unlike the other readers, an absent value gives a freshly constructed Time, never null.
     */
    public static Time readTime(Parcel in) {
        final Time time = new Time();
        if (in.readInt() == 1) {
            time.set(in.readLong());
        }
        return time;
    }

    public static void writeParcelable(Parcel dest, int flags, Parcelable parcelable) {
        if (parcelable == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            parcelable.writeToParcel(dest, flags);
        }
    }

    /**
     * After the flag, creator reads the fields exactly as writeToParcel wrote them.
     */
    public static <T> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
        return in.readInt() == 0 ? null : creator.createFromParcel(in);
    }

    public static void writeFile(Parcel dest, File file) {
        if (file == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(file.getAbsolutePath());
        }
    }

    public static File readFile(Parcel in) {
        return in.readInt() == 1 ? new File(in.readString()) : null;
    }

    public static void writeNullableString(Parcel dest, String value) {
        if (value == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(value);
        }
    }

    /**
     * Pairs with writeNullableString.
     */
    public static String readString(Parcel in) {
        return in.readInt() == 1 ? in.readString() : null;
    }
}
