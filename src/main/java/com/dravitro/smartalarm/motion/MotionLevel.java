/*
 * Five motion levels, each with an upper score threshold and a sound to play. fromCode turns a
 * broadcast ordinal back into a level.
 */
package com.dravitro.smartalarm.motion;

import com.dravitro.smartalarm.googleplay.paid.R;

/**
 * Motion levels of the sensor test, in ascending order. The ordinal is what the recorder
 * broadcasts. A batch score up to a level's threshold maps to that level (MotionScorer's scale:
 * MotionClassifier takes up to 0.02 as still and above 0.3 as awake).
 */
public enum MotionLevel {
    /**
     * Thresholds must rise with the ordinal. A score of 0.25 is above LEVEL_2's 0.1 and within
     * LEVEL_3's 0.3, so it maps to LEVEL_3; anything over 0.6 falls to LEVEL_5.
     */
    LEVEL_1(0.02f, R.raw.motion_level_1),
    LEVEL_2(0.1f, R.raw.motion_level_2),
    LEVEL_3(0.3f, R.raw.motion_level_3),
    LEVEL_4(0.6f, R.raw.motion_level_4),
    LEVEL_5(Float.MAX_VALUE, R.raw.motion_level_5);

    public final float threshold;
    private final int soundResId;

    MotionLevel(float threshold, int soundResId) {
        this.threshold = threshold;
        this.soundResId = soundResId;
    }

    public int getSoundResId() {
        return soundResId;
    }

    /**
     * The level with this ordinal; an unknown code, such as -1 for a missing extra, gives LEVEL_1.
     */
    public static MotionLevel fromCode(int code) {
        MotionLevel[] levels = values();
        return code >= 0 && code < levels.length ? levels[code] : LEVEL_1;
    }
}
