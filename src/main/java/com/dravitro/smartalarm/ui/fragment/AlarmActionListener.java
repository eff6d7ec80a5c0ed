/*
 * Callbacks for reporting that an alarm was changed, enabled or saved.
 */
package com.dravitro.smartalarm.ui.fragment;

import com.dravitro.smartalarm.provider.domain.Alarm;

public interface AlarmActionListener {

    public void onAlarmChanged(Alarm alarm);
    public void onAlarmEnabled(Alarm alarm);
    public void onAlarmSaved(Alarm alarm);

}
