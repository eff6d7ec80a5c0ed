package com.dravitro.smartalarm.sleep.analysis;

import com.dravitro.smartalarm.motion.MotionEvent;

/**
 * Called directly from SleepPhaseTracker.processSample, possibly several times within one call.
 */
public interface SleepSegmentListener
{
    /**
     * Событие возникающее каждый раз, когда определяется фаза сна и её временной интервал.
     *
     * @param sleepPhaseEvent Событие определения фаз сна
     */
    public void onSegmentDetected(final MotionEvent sleepPhaseEvent);
}
