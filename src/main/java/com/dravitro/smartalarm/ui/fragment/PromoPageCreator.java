/*
 * Parcelable creator for PromoPage: it rebuilds a page through PromoPage's Parcel constructor and
 * allocates typed arrays of the requested size.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.os.Parcel;
import android.os.Parcelable;

final class PromoPageCreator implements Parcelable.Creator<PromoPagerFragment.PromoPage> {
    public PromoPagerFragment.PromoPage createFromParcel(Parcel in) {
        return new PromoPagerFragment.PromoPage(in);
    }

    public PromoPagerFragment.PromoPage[] newArray(int size) {
        return new PromoPagerFragment.PromoPage[size];
    }
}
