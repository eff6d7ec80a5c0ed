/*
 * Keeps the last windowSize values in a circular buffer with a running sum, so the mean costs
 * constant time; the population standard deviation is cached and computed only once the window is
 * full.
 */
package com.dravitro.smartalarm.sleep.analysis;

import java.util.ArrayList;

/**
 * Скользящая средняя
 */
public class RollingStats
{
    public float stdDev = - 1;                 // среднеквадратичное отклонение
    public int windowSize;                        // размер окна

    private ArrayList<Float> samples;          // выборка
    /**
     * Slot the latest sample went into; starting at -1 makes the first add land at 0.
     */
    private int head;
    private ArrayList<Float> blockSums;        // коллекция сумм
    private int blockIndex;                    // индекс текущей суммы
    private int blockCount;                    // число ячеек сумм

    public RollingStats(int windowSize)
    {
        this(windowSize, 2);
    }

    public RollingStats(int windowSize, int blockCount)
    {
        if (windowSize <= 1)
            throw new IllegalArgumentException();

        this.windowSize = windowSize;
        this.samples = new ArrayList<>(this.windowSize);
        this.head = - 1;

        // Values below 1 are clamped to 1, so the rotating blockIndex always stays in range.
        if (blockCount > 1)
            this.blockCount = blockCount;
        else
            this.blockCount = 1;

        this.blockSums = new ArrayList<>(this.blockCount);
        this.blockSums.add(0f);
        this.blockIndex = 0;
    }

    /**
     * Получает среднеквадратическое отклонение
     */
    public float computeStdDev()
    {
        // Returns 0 while the window is still filling, leaving the cache at -1.
        if (this.windowSize != this.samples.size())
            return 0;

        if (stdDev < 0)
        {
            float mean = getMean();
            float sumOfSquared = 0f;
            for (Float value : this.samples)
                sumOfSquared += Math.pow(value - mean, 2);
            // Divides by the sample count: for samples 1, 2, 3 the mean is 2 and the result is
            // sqrt(2/3) ≈ 0.816.
            stdDev = (float)Math.sqrt(sumOfSquared / this.samples.size());
        }
        return stdDev;
    }

    /**
     * Добавляет значение в буфер
     */
    public void addSample(float value)
    {
        this.head++;

        if (this.head >= this.windowSize)
            this.head = 0;

        float sum = this.blockSums.get(this.blockIndex);
        // Once the window is full, the oldest value is overwritten and the sum adjusted: window 3
        // holding 1, 2, 3 (sum 6) plus 4 gives sum 9 and mean 3.
        if (this.head < this.samples.size())
        {
            float oldValue = this.samples.get(this.head);
            sum = value - oldValue + sum;
            this.samples.set(this.head, value);
        }
        else
        {
            sum += value;
            this.samples.add(value);
        }

        // сохраняем сумму в следующую ячейку
        this.blockIndex++;
        if (this.blockIndex >= this.blockCount)
            this.blockIndex = 0;

        // The updated sum goes to the next slot, so blockSums[blockIndex] always holds the latest
        // running sum, which getMean reads.
        if (this.blockIndex < this.blockSums.size())
            this.blockSums.set(this.blockIndex, sum);
        else
            this.blockSums.add(sum);

        this.stdDev = - 1;
        computeStdDev();
    }

    /**
     * Получает среднее значение
     */
    public float getMean()
    {
        float mean = 0f;
        int blocksize = this.samples.size();

        if (blocksize > 0)
        {
            mean = this.blockSums.get(this.blockIndex) / blocksize;
        }
        return mean;
    }
}
