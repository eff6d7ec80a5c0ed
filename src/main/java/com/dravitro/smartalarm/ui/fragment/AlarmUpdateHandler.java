/*
 * Runs the alarm writes that SleepModeListFragment starts and, when one completes, calls that
 * fragment's listener according to the token. Token 1 opens the custom mode editor with the
 * written alarm, and token 2 reports a preset pick.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

import com.dravitro.smartalarm.provider.domain.Alarm;

class AlarmUpdateHandler extends AsyncQueryHandler {

    final SleepModeListFragment owner;

    AlarmUpdateHandler(final SleepModeListFragment owner, final ContentResolver cr) {
        super(cr);
        this.owner = owner;
    }

    @Override
    protected void onUpdateComplete(final int token, final Object cookie, final int result) {
        // A write that completes after the fragment was removed calls nothing. The cookie is the
        // updated Alarm that was passed to startUpdate.
        if (owner.isAdded()) {
            switch (token) {

            case 1 : owner.listener.editCustomMode((Alarm)cookie); break;
            case 2 : owner.listener.selectPresetMode(); break;
            default : break;

            }
        }
    }
}
