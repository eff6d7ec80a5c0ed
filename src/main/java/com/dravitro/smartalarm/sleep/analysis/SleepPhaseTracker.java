package com.dravitro.smartalarm.sleep.analysis;

import android.text.format.Time;

import com.dravitro.smartalarm.motion.MotionEvent;
import com.dravitro.smartalarm.motion.MotionEventType;

/**
 * Контроллер с помощью которого фиксируется наступление фаз сна.
 */
public class SleepPhaseTracker
{
    /**
     * The peaks are set whenever a light candidate is created, so the light branch below reads
     * them without null checks.
     */
    private MotionEvent smaPeakFirst, smaPeakSecond;
    private MotionEvent lightCandidate;        // кандидат в начале легкой фазы
    /**
     * Counts every call from 1; all event indices are in these units.
     */
    private int sampleCount = 0;
    private int lastSampleMark = 0;
    private double prevThreshold = 0d;
    private double prevStdDev = 0d;

    // длинное, короткое и среднее окна усредняющего фильтра (SMA)
    private final RollingStats longRollingStats = new RollingStats(100, 2);
    private final RollingStats shortRollingStats = new RollingStats(20, 2);
    private final RollingStats mediumRollingStats = new RollingStats(30, 2);

    // текущий сегмент
    private MotionEvent currentSegment = new MotionEvent(MotionEventType.SLEEP_PHASE_AWAKE);

    public void processSample(
            float value,
            long currentTimeMillis,
            boolean isAwake,
            SleepSegmentListener listener)
    {
        sampleCount++;

        // если фиксируется наступление фазы бодрствования
        if (isAwake)
        {
            if (this.lightCandidate != null && this.lightCandidate.type == MotionEventType.SLEEP_PHASE_LIGHT)
            {
                // If waking comes less than 100 samples after the candidate, the candidate's start
                // moves back 100 samples and one minute.
                if (this.sampleCount - this.lightCandidate.index < 100)
                {
                    this.lightCandidate.index -= 100;
                    this.lightCandidate.time.set(this.lightCandidate.time.toMillis(false) - 60000);
                }

                listener.onSegmentDetected(this.lightCandidate);

                // The candidate has type LIGHT, so the check below always emits a fresh AWAKE
                // segment at currentTimeMillis.
                this.currentSegment = this.lightCandidate;
            }
            this.lightCandidate = null;

            // если ранее сегмент не существовал или не был
            // объявлен фазой бодрствования, то фиксируем таковую в сегменте
            if (this.currentSegment == null || this.currentSegment.type != MotionEventType.SLEEP_PHASE_AWAKE)
            {
                // если ранее уже фиксировалась глубокая фаза сна, то фиксируем фазу бодрствования в сегменте,
                // отбрасывая последнюю минуту
                if (this.currentSegment != null && this.currentSegment.type == MotionEventType.SLEEP_PHASE_DEEP)
                {
                    this.currentSegment = new MotionEvent(MotionEventType.SLEEP_PHASE_AWAKE);
                    this.currentSegment.time.set(currentTimeMillis - 60000);
                    // Stamped 100 samples and 60000 ms before now, the same one-minute offset used
                    // for light-phase shifts.
                    this.currentSegment.index = this.sampleCount - 100;
                    listener.onSegmentDetected(this.currentSegment);
                }

                this.currentSegment = new MotionEvent(MotionEventType.SLEEP_PHASE_AWAKE);
                this.currentSegment.time.set(currentTimeMillis);
                this.currentSegment.index = this.sampleCount;
                listener.onSegmentDetected(this.currentSegment);
            }

            // Analysis pauses from here until the next full block of 100 samples begins.
            this.lastSampleMark = this.sampleCount;
        }

        // These are integer block numbers. Example: lastSampleMark 250 gives block 2, so samples
        // up to 299 return here and feeding resumes at 300.
        int currentBlock = this.sampleCount / this.longRollingStats.windowSize;
        int markBlock = this.lastSampleMark / this.longRollingStats.windowSize;
        if (currentBlock <= markBlock)
            return;

        // добавляем значение в длинное окно фильтра
        this.longRollingStats.addSample(value);

        // выполняем действия с выборкой по мере её заполнения
        if (this.sampleCount % this.longRollingStats.windowSize != 0)
            return;

        // передаем значение в короткое и среднее окна фильтра
        float longRollingStatsMean = this.longRollingStats.getMean();
        // Reached once per 100 samples, when sampleCount is a multiple of the long window size.
        // The long mean feeds both slower windows.
        this.shortRollingStats.addSample(longRollingStatsMean);
        this.mediumRollingStats.addSample(longRollingStatsMean);

        float trackerLower = this.shortRollingStats.getMean();
        float trackerHigher = this.mediumRollingStats.getMean();

        // пропускаем вычисления, если это первый рассчет
        if (!(this.prevThreshold > 0d))
        {
            // While the long mean is 0 or less, prevThreshold stays non-positive and this priming
            // repeats.
            this.prevThreshold = this.longRollingStats.getMean();
            this.prevStdDev = this.longRollingStats.computeStdDev();
            return;
        }

        // The light phase starts when the mean exceeds the previous mean plus its std dev. While
        // awake, it also starts when mean plus std dev falls below the previous mean.
        float sampleMeans = this.longRollingStats.getMean();
        float sampleStdDev = this.longRollingStats.computeStdDev();

        // 1200 samples, that is 12 calculation periods of 100.
        int twelvePeriods = this.longRollingStats.windowSize * 12;

        // фиксируем наступление легкой фазы сна
        if (sampleMeans > this.prevThreshold + this.prevStdDev ||
            (this.currentSegment.type == MotionEventType.SLEEP_PHASE_AWAKE &&
             sampleMeans + sampleStdDev < this.prevThreshold))
        {
            // сбрасываем первое и второе экстремальные значения
            this.smaPeakFirst = new MotionEvent(MotionEventType.SMA_FILTER_VALUE, trackerLower);
            this.smaPeakFirst.time.set(currentTimeMillis);
            this.smaPeakFirst.index = this.sampleCount;

            this.smaPeakSecond = new MotionEvent(MotionEventType.SMA_FILTER_VALUE, trackerHigher);
            this.smaPeakSecond.time.set(currentTimeMillis);
            this.smaPeakSecond.index = this.sampleCount;

            // фиксируем данное событие
            if ((this.lightCandidate == null || this.lightCandidate.type != MotionEventType.SLEEP_PHASE_LIGHT) &&
                (this.currentSegment == null || this.currentSegment.type != MotionEventType.SLEEP_PHASE_LIGHT))
            {
                // A candidate is created only if neither a light candidate nor a light segment
                // exists yet.
                this.lightCandidate = new MotionEvent(MotionEventType.SLEEP_PHASE_LIGHT, 0);
                this.lightCandidate.time.set(currentTimeMillis);
                this.lightCandidate.index = this.sampleCount;

                // если до данного события существовала фаза бодрствования,
                // то поправляем время начала легкой фазы
                if (this.currentSegment.type == MotionEventType.SLEEP_PHASE_AWAKE)
                {
                    // если с начала фазы бодрствования прошло меньше 100 выборок,
                    // то сдвигаем начало легкой фазы на 100 выборок и одну минуту
                    if (this.sampleCount - this.currentSegment.index < 100)
                    {
                        this.lightCandidate.index += 100;
                        this.lightCandidate.time.set(this.lightCandidate.time.toMillis(false) + 60000);
                    }

                    // Coming from AWAKE, the candidate becomes the segment at once. Coming from
                    // DEEP, it waits for the peak check below.
                    this.currentSegment = this.lightCandidate;
                    listener.onSegmentDetected(this.currentSegment);
                    this.lightCandidate = null;
                }
            }
        }
        // если зафикисированно наступление легкой фазы сна
        else if ((this.lightCandidate != null && this.lightCandidate.type == MotionEventType.SLEEP_PHASE_LIGHT) ||
            (this.currentSegment != null && this.currentSegment.type == MotionEventType.SLEEP_PHASE_LIGHT))
        {
            // обновляем первое экстремальное значение, если оно было получено
            // на предыдущем расчете и текущее значение больше
            int sampleCounter = this.sampleCount - this.longRollingStats.windowSize;
            // sampleCounter is the sample number of the previous calculation. A peak moves only
            // while its mean keeps rising on consecutive calculations; otherwise it stays frozen.
            if (sampleCounter == this.smaPeakFirst.index && trackerLower > this.smaPeakFirst.value)
            {
                this.smaPeakFirst = new MotionEvent(MotionEventType.SMA_FILTER_VALUE, trackerLower);
                this.smaPeakFirst.time.set(currentTimeMillis);
                this.smaPeakFirst.index = this.sampleCount;
            }
            // обновляем второе экстремальное значение, если оно было получено
            // на предыдущем расчете и текущее значение больше
            if (sampleCounter == this.smaPeakSecond.index && trackerHigher > this.smaPeakSecond.value)
            {
                this.smaPeakSecond = new MotionEvent(MotionEventType.SMA_FILTER_VALUE, trackerHigher);
                this.smaPeakSecond.time.set(currentTimeMillis);
                this.smaPeakSecond.index = this.sampleCount;
            }

            // если легкая фаза сна зафикисирована после наступления глубокой
            // то последнее объявляет текущим сегментом
            if (lightCandidate != null)
            {
                if (this.currentSegment != null && this.currentSegment.type == MotionEventType.SLEEP_PHASE_DEEP)
                {
                    // если второе экстремальное значение получено позже начала легкой фазы
                    // более чем на 3 периода расчета, то фиксируем легкую фазу сна
                    int threePeriods = this.longRollingStats.windowSize * 3;
                    // Example: candidate at 1000 and second peak at 1400 gives 400 > 300, so the
                    // light phase is confirmed.
                    if (this.smaPeakSecond.index - this.lightCandidate.index > threePeriods)
                    {
                        this.currentSegment = this.lightCandidate;
                        listener.onSegmentDetected(this.currentSegment);
                        this.lightCandidate = null;
                    }
                    else
                    {
                        // если с момента начала легкой фазы сна прошло более
                        // 12 периодов расчета, то обнуляем событие начала легкой фазы сна
                        if (this.sampleCount - this.lightCandidate.index > twelvePeriods)
                            this.lightCandidate = null;
                    }
                }
            }

            if (this.currentSegment != null && this.currentSegment.type == MotionEventType.SLEEP_PHASE_LIGHT)
            {
                // The deep phase needs both peaks to be more than 1200 samples old.
                if ((this.sampleCount - this.smaPeakFirst.index) > twelvePeriods &&
                    (this.sampleCount - this.smaPeakSecond.index) > twelvePeriods)
                {
                    Time time = null;
                    // The medium-window peak is used when that mean has dropped below it,
                    // otherwise the short-window peak. If neither has dropped, no deep phase is
                    // recorded on this pass.
                    if (trackerHigher < this.smaPeakSecond.value)
                        time = this.smaPeakSecond.time;
                    else
                    if (trackerLower < this.smaPeakFirst.value)
                        time = this.smaPeakFirst.time;

                    // если данное событие не позже начала текущей легкой фазы сна,
                    // то сдвигаем начало глубокой фазы сна на минуту после него
                    if (time != null && !this.currentSegment.time.before(time))
                        time.set(this.currentSegment.time.toMillis(false) + 60000);

                    // time is the peak's own Time object, so the shift above also changes that
                    // peak. If sampleCount is not past the light segment's index, the deep index
                    // becomes that index plus 100.
                    int currentIndex = (this.sampleCount > this.currentSegment.index) ?
                                        this.sampleCount : this.currentSegment.index + 100;

                    // фиксируем наступление глубокой фазы сна
                    if (time != null)
                    {
                        this.currentSegment = new MotionEvent(MotionEventType.SLEEP_PHASE_DEEP, .0);
                        this.currentSegment.time.set(time);
                        this.currentSegment.index = currentIndex;
                        listener.onSegmentDetected(this.currentSegment);
                    }
                }
            }
        }

        // Every completed calculation stores the current long mean and std dev as the reference
        // for the next one.
        this.prevThreshold = this.longRollingStats.getMean();
        this.prevStdDev = this.longRollingStats.computeStdDev();
    }
}
