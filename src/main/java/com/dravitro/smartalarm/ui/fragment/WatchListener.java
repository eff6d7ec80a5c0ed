/*
 * Callbacks a host implements for a weather click and for stopping a given alarm.
 */
package com.dravitro.smartalarm.ui.fragment;

import com.dravitro.smartalarm.provider.domain.Alarm;

public interface WatchListener {
    void onWeatherClicked();

    void stopAlarm(Alarm alarm);
}
