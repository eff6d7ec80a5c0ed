// Stand-in for the SensorFusion library, which is not served; written from its callers (MotionRecorder).
package com.sensor.fusion;

import android.hardware.SensorManager;

public class SensorFusion {
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    /** The callers pass null for all four; they are not used here. */
    public SensorFusion(Object a, Object b, Object c, Object d) {
    }

    /**
     * Orientation (azimuth, pitch, roll in radians) from the latest accelerometer and magnetic
     * readings. When no rotation can be computed (e.g. no magnetic reading yet) the previous
     * orientation is returned, zeros at first.
     */
    public float[] fuse(float[] accel, float[] magnetic) {
        if (SensorManager.getRotationMatrix(rotation, null, accel, magnetic)) {
            SensorManager.getOrientation(rotation, orientation);
        }
        return orientation.clone();
    }
}
