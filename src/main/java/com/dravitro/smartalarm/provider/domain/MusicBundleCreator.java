/*
 * Rebuilds MusicBundle objects from a Parcel through the raw Parcelable.Creator interface; the
 * untyped overrides delegate to typed helpers, so callers that hold this class get MusicBundle
 * values without casts.
 */
package com.dravitro.smartalarm.provider.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class MusicBundleCreator implements Parcelable.Creator {
    public MusicBundle createBundle(Parcel source) {
        return new MusicBundle(source);
    }

    public MusicBundle[] newBundleArray(int size) {
        return new MusicBundle[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createBundle(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newBundleArray(size);
    }
}
