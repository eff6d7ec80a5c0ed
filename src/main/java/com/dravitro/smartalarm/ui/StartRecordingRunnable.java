/*
 * Queued by HomeActivity.onTestStarted. Once RecordService is connected, it tells the service to
 * start the test.
 */
package com.dravitro.smartalarm.ui;

class StartRecordingRunnable implements Runnable {
    final HomeActivity activity;

    StartRecordingRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getRecordService().startTest();
    }
}
