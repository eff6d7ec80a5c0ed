/*
 * Callbacks that end a sleep mode pick: open the custom editor with the alarm, or finish with a
 * preset.
 */
package com.dravitro.smartalarm.ui.fragment;

import com.dravitro.smartalarm.provider.domain.Alarm;

public interface SleepModeListener {
    public void selectPresetMode();
    public void editCustomMode(Alarm alarm);
}
