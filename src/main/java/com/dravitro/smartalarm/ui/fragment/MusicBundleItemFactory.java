/*
 * Turns a sequence of track-and-bundle values into list header entries, creating an inflated
 * bundle title row only when the bundle differs from the previous value. The previous bundle id is
 * kept between calls, so values must arrive grouped by bundle, and clearEntries restarts the
 * sequence before a new pass.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.MusicBundle;
import com.dravitro.smartalarm.provider.domain.MusicTrackAndBundle;
import com.dravitro.smartalarm.ui.widget.AdapterEntry;
import com.dravitro.smartalarm.ui.widget.EntryProvider;
import com.dravitro.smartalarm.util.FontUtils;

class MusicBundleItemFactory implements EntryProvider {
    final Context context;

    private long lastBundleId;

    MusicBundleItemFactory(Context context) {
        this.context = context;
        // -1 marks that no bundle has been seen yet.
        lastBundleId = -1l;
    }

    @Override
    public AdapterEntry toEntry(Object value) {
        AdapterEntry entry = null;
        MusicBundle bundle = ((MusicTrackAndBundle) value).bundle;
        // For bundle ids 5, 5, 7 the calls return a header, null, then a header.
        if (lastBundleId != bundle.id) {
            View view = LayoutInflater.from(context).
                    inflate(R.layout.list_item_alarm_music_internal_bundle, null, false);
            if (view != null) {
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                if (textView != null) {
                    FontUtils.applyTypeface(textView, Typeface.NORMAL);
                    textView.setText(bundle.getDisplayTitle(context));
                }
            }
            entry = new AdapterEntry(view, bundle, false);
        }
        // Updated on every call, including calls that return null.
        lastBundleId = bundle.id;
        return entry;
    }

    @Override
    public void clearEntries() {
        // After this reset, the next value gets a header whatever its bundle.
        lastBundleId = -1l;
    }
}
