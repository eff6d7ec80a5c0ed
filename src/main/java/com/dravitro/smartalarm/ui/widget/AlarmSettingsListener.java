/*
 * Callback for a settings row chosen in AlarmSettingsPanel, which passes index 0 for a wake-up row
 * and 1 for a chill-out row.
 */
package com.dravitro.smartalarm.ui.widget;

import com.dravitro.smartalarm.provider.domain.Alarm;

public interface AlarmSettingsListener {

    public void onMusicTrackSelected(Alarm alarm, int index);

    public void onVolumeSelected(Alarm alarm, int index);

    public void onDurationSelected(Alarm alarm, int index);
}
