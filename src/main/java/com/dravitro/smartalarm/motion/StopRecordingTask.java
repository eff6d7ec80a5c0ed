/*
 * Runnable that resets a MotionRecorder on its executor, after any submitted sensor event.
 */
package com.dravitro.smartalarm.motion;

class StopRecordingTask implements Runnable {
    final MotionRecorder recorder;

    StopRecordingTask(MotionRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        recorder.reset();
    }
}
