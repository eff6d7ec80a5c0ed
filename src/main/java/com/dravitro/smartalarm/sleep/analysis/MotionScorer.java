package com.dravitro.smartalarm.sleep.analysis;

import com.dravitro.smartalarm.motion.MotionPoint;

/**
 * Контроллер с помощью которого определяется уровень движения.
 */
public final class MotionScorer
{
    /**
     * Получает оценку интенсивности движения.
     * @param inputArray Массив значений показаний, прочитанных с датчика ускорения.
     * @return Оценка интенсивности движения, выраженная положительным вещественным числом.
     */
    public static float score(MotionPoint[] inputArray)
    {
        // Input must hold at least one point: with length 0 the read of element 0 below throws
        // ArrayIndexOutOfBoundsException. Each point is compared with 9 neighbours on each side.
        final int waveletWindowSize = 10;          // размер окна, используемого для определения аномалий (выбросов сигнала)
        final int length = inputArray.length;

        MotionPoint[] smArrayFilteredSpikes = new MotionPoint[length];
        for (int i = 0; i < length; i++)
        {
            MotionPoint windowSum = new MotionPoint();

            // суммируем значения соседних точек для построения скользящей средней (SMA,
            // метод устранения аномалий) и проверки соответствия очередной точки окрестным
            for (int k = i - (waveletWindowSize - 1); k <= i + (waveletWindowSize - 1); k++)
            {
                if (k == i)
                    continue;

                // индексы за границами массива заменяются крайними
                int j = (k < 0) ? 0 : (k >= inputArray.length) ? inputArray.length - 1 : k;
                // Near the edges indices are clamped. For i = 0, k = -9..-1 all map to index 0, so
                // the first point enters the sum nine times.
                windowSum = windowSum.add(inputArray[j]);
            }

            // усредняем полученные значения
            final float acceptedWindowSize = 1f / (float)(2 * (waveletWindowSize - 1));
            MotionPoint mpav = windowSum.scale(acceptedWindowSize);

            // получаем отклонение текущей точки от предполагаемого среднего (берем по модулю)
            MotionPoint diff = mpav.subtract(inputArray[i]);
            MotionPoint avabs = new MotionPoint(Math.abs(diff.x), Math.abs(diff.y), Math.abs(diff.z));

            // если абсолютная разность достигла порогового значения (THRESHOLD), то точка считается
            // аномалией и заменяется средним(или средневзвешанным) арифметическим,
            // иначе сохраняется исходная точка
            final double THRESHOLD = 0.08;
            MotionPoint mpsave = inputArray[i];
            // The replacement value averages all 19 points, the current one included, so the
            // factor is 1/19.
            MotionPoint mpmedian = windowSum.add(inputArray[i]).scale(
                                        1f / (float)(2 * (waveletWindowSize - 1) + 1));
            smArrayFilteredSpikes[i] = avabs.select(THRESHOLD, mpsave, mpmedian);
        }

        MotionPoint avmin = new MotionPoint(
            smArrayFilteredSpikes[0].x, smArrayFilteredSpikes[0].y, smArrayFilteredSpikes[0].z);
        MotionPoint avmax = new MotionPoint(
            smArrayFilteredSpikes[0].x, smArrayFilteredSpikes[0].y, smArrayFilteredSpikes[0].z);

        // находим максимальные и минимальные значения для каждой оси (x,y,z)
        for (int j = 1; j < length; j++)
        {
            avmin = smArrayFilteredSpikes[j].min(avmin);
            avmax = smArrayFilteredSpikes[j].max(avmax);
        }

        // The score is the sum over x, y and z of the spread between the largest and smallest
        // filtered values. A constant signal scores 0.
        MotionPoint values = avmax.subtract(avmin);
        float score = values.x + values.y + values.z;

        return score;
    }
}
