package com.dravitro.smartalarm.sleep.analysis;

/**
 * Контроллер с помощью которого производится классификация уровня движения.
 */
public final class MotionClassifier
{
    /**
     * Классифицирует интенсивность движения.
     * @param intensity Оценка интенсивности движения
     * @return Код классификации
     */
    public static int classify(float intensity)
    {
            // Bounds are inclusive: 0.02 gives 0 and 0.3 gives 1. Larger values and NaN give 2.
            if (intensity <= 0.02d)
            return 0;

            if (intensity <= 0.3d)
            return 1;

        return 2;
    }
}
