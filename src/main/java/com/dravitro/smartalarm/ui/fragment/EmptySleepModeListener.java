/*
 * Listener with empty callbacks that SleepModeListFragment holds whenever no SleepModeListener
 * activity is attached.
 */
package com.dravitro.smartalarm.ui.fragment;

import com.dravitro.smartalarm.provider.domain.Alarm;

final class EmptySleepModeListener implements SleepModeListener {
    @Override
    public void editCustomMode(final Alarm alarm) {
        // ignored
    }

    @Override
    public void selectPresetMode() {
        // ignored
    }
}
