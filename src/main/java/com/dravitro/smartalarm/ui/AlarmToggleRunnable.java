/*
 * Picks the screen for the alarm found by HomeActivity's loader. Before the tutorial is complete
 * it opens the alarm details, otherwise the controller chooses by state. The alarm may be null
 * when no row matched.
 */
package com.dravitro.smartalarm.ui;

import com.dravitro.smartalarm.provider.domain.Alarm;

class AlarmToggleRunnable implements Runnable {
    final HomeActivity activity;
    final Alarm alarm;

    AlarmToggleRunnable(HomeActivity activity, Alarm alarm) {
        this.activity = activity;
        this.alarm = alarm;
    }

    @Override
    public void run() {
        if (!activity.tutorialComplete) {
            activity.fragmentController.showAlarmDetails(alarm);
        } else {
            activity.fragmentController.showAlarmByState(alarm);
        }
    }
}
