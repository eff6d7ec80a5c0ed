/*
 * Queued by HomeActivity.onTestStopped. Once RecordService is connected, it calls the service's
 * stopPhase.
 */
package com.dravitro.smartalarm.ui;

class StopRecordingRunnable implements Runnable {
    final HomeActivity activity;

    StopRecordingRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getRecordService().stopPhase();
    }
}
