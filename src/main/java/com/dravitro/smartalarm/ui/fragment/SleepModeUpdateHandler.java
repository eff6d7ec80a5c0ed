/*
 * Saves the sleep-mode settings shown in CustomSleepModeFragment. When the write finishes, it
 * replaces the fragment's alarm with the saved copy and tells a HomeActivity host. updateSleepMode
 * builds the new alarm, and onUpdateComplete adopts it from the cookie.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.ui.HomeActivity;

class SleepModeUpdateHandler extends AsyncQueryHandler {
    final CustomSleepModeFragment editFragment;

    public SleepModeUpdateHandler(CustomSleepModeFragment editFragment, ContentResolver cr) {
        super(cr);
        this.editFragment = editFragment;
    }

    /**
     * Copies the fragment's alarm, applies the on-screen sleep-mode settings, and writes only
     * changed fields when something differs.
     */
    public void updateSleepMode() {
        // The alarm is copied so that editFragment.alarm stays the baseline for equals and
        // getChangedValues.
        Alarm alarm = new Alarm(editFragment.alarm);
        editFragment.readSettingsInto(alarm.sleepMode);
        if (!editFragment.alarm.equals(alarm)) {
            // Issued through the fragment's updateHandler, so that handler receives the
            // completion.
            editFragment.updateHandler.startUpdate(1, alarm, alarm.getUri(), alarm.getChangedValues(editFragment.alarm), null, null);
        }
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        // The cookie is the alarm that was written; the token is not checked.
        editFragment.alarm = (Alarm) cookie;
        // getActivity returns null once the fragment is detached, and instanceof is false for
        // null, so a late completion only updates the field.
        if (editFragment.getActivity() instanceof HomeActivity) {
            ((HomeActivity) editFragment.getActivity()).onAlarmSaved(editFragment.alarm);
        }
    }
}
