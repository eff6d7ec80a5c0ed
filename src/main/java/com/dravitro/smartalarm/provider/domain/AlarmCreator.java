/*
 * Rebuilds Alarm objects from a Parcel for the raw Parcelable.Creator interface, whose untyped
 * methods forward to typed helpers that return an Alarm or an Alarm array.
 */
package com.dravitro.smartalarm.provider.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class AlarmCreator implements Parcelable.Creator {
    public Alarm createAlarm(Parcel source) {
        return new Alarm(source);
    }

    public Alarm[] newAlarmArray(int size) {
        return new Alarm[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createAlarm(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newAlarmArray(size);
    }
}
