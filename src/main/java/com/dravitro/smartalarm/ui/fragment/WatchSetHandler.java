/*
 * Stores the ClockStyle chosen in the watch pager on the alarm in the background, and hands the
 * written alarm back to WatchPagerFragment when the update completes.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.util.Log;

import com.dravitro.smartalarm.c.ClockStyle;
import com.dravitro.smartalarm.provider.domain.Alarm;

class WatchSetHandler extends AsyncQueryHandler {
    final WatchPagerFragment watchFragment;

    public WatchSetHandler(WatchPagerFragment watchFragment, ContentResolver cr) {
        super(cr);
        this.watchFragment = watchFragment;
    }

    public void setCurrentWatch(Alarm alarm, ClockStyle style) {
        Alarm update = new Alarm(alarm);
        update.currentWatch = style;
        Log.d(null, "currentWatch: startSetCurrentWatch "+update.currentWatch);
        // Nothing is written when the style already matches; token 2 marks this update, and the
        // copy travels as the cookie.
        if (!alarm.equals(update)) {
            startUpdate(2, update, update.getUri(), update.getChangedValues(alarm), null, null);
            Log.d(null, "currentWatch: startSetCurrentWatch "+update.getChangedValues(alarm));
        }
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        switch (token) {
            case 2:
                // The fragment's alarm only changes here, so a page selection made before this
                // compares against the older alarm.
                watchFragment.alarm = (Alarm) cookie;
                break;
        }
    }
}
