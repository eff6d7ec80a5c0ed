package com.dravitro.smartalarm.sleep.analysis;

import com.dravitro.smartalarm.motion.MotionLevel;

/**
 * Контроллер с помощью которого производится оценка уровня движения.
 * Берет на вход пороговое значение движения и привязывает к нему один из пяти уровней.
 */
public final class SleepLevelMapper
{
    /**
     * Преобразует пороговое значение движения в перечисление.
     * @param threshold Пороговое значение движения
     * @return Уровень движения
     */
    public static MotionLevel levelFor(float threshold)
    {
        // Checked from LEVEL_1 upward, and a value equal to a threshold maps to that level.
        // Anything above LEVEL_4's threshold, and NaN, falls through to LEVEL_5.
        if (threshold <= MotionLevel.LEVEL_1.threshold)
            return MotionLevel.LEVEL_1;
        if (threshold <= MotionLevel.LEVEL_2.threshold)
            return MotionLevel.LEVEL_2;
        if (threshold <= MotionLevel.LEVEL_3.threshold)
            return MotionLevel.LEVEL_3;
        if (threshold <= MotionLevel.LEVEL_4.threshold)
            return MotionLevel.LEVEL_4;
        else
            return MotionLevel.LEVEL_5;
    }
}
