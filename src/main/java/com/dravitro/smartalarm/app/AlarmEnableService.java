package com.dravitro.smartalarm.app;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;

import com.dravitro.smartalarm.c.AlarmStatus;
import com.dravitro.smartalarm.provider.contract.SleepRecordTable;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.SleepRecord;
import com.dravitro.smartalarm.util.AlarmScheduler;
import com.dravitro.smartalarm.util.TimeFormats;

/**
 * {@link IntentService} для активации будильника.
 */
public class AlarmEnableService extends IntentService
{
    /**
     * Тэг, используемый оповещения в логе.
     */
    private static final String TAG = AlarmEnableService.class.getSimpleName();

    /**
     * Конструктор.
     */
    public AlarmEnableService()
    {
        super(TAG);
    }

    /**
     * Создает новый запрос активации будильника.
     * @param context Интерфейс информации о глобальном окружении приложения
     * @param alarm Будильник, который требуется активировать
     * @return Сформированное намерение
     */
    public static Intent newIntent(Context context, Alarm alarm)
    {
        // The action and extra key must match the checks in onHandleIntent.
        return new Intent(context, AlarmEnableService.class)
            .setAction("com.dravitro.smartalarm.googleplay.paid.action.ALARM_ENABLE")
            .putExtra("intent.extra.ALARM", alarm);
    }

    /**
     * Активирует будильник.
     * @param alarm Будильник, который требуется активировать
     */
    private void enableAlarm(final Alarm alarm)
    {
        Time timestamp = TimeFormats.now();

        /*
         * Создаем новую запись фаз сна и переносим в базу
         */
        SleepRecord sleepRecord = new SleepRecord(alarm, timestamp);
        // Everything after this depends on the new record's id. If insert returns null, the alarm
        // is left unchanged and nothing is scheduled or started.
        Uri uri = getContentResolver().insert(SleepRecordTable.contentUri, sleepRecord.toContentValues());
        if (uri != null)
        { // актуализируем значения будильника в базе
            Alarm newAlarm = new Alarm(alarm);
            newAlarm.state = AlarmStatus.ENABLED;
            // The id is parsed from the last path segment of the returned URI.
            newAlarm.sleepRecordId = ContentUris.parseId(uri);
            newAlarm.dateStarted.setToNow();
            // сбрасываем секунды
            newAlarm.dateStarted.second = 0;
            // Seconds are cleared before normalize, so dateStarted is the current minute;
            // AlarmDisableService measures elapsed time from it.
            newAlarm.dateStarted.normalize(false);
            // dateSnoozed is reset to epoch 0.
            newAlarm.dateSnoozed.set(0);
            newAlarm.dateSnoozed.normalize(false);

            // Only changed columns are written, and this happens before the alarm is scheduled or
            // services start.
            if (!alarm.equals(newAlarm))
            {
                Uri alarmUri = newAlarm.getUri();
                ContentValues values = newAlarm.getChangedValues(alarm);
                getContentResolver().update(alarmUri, values, null, null);
            }

            /*
             * Если включен режим будильника, то устанавливаем оповещение
             */
            if (newAlarm.sleepMode.hasAlarm())
                AlarmScheduler.scheduleAlarm(this, newAlarm);

            // With chill-out on, the music service starts, and recording starts through the phases
            // intent for sleep-phase modes. Otherwise recording starts for phase or motion modes.
            if (!newAlarm.chillOut.isUnset())
            {
                startService(ChillOutMusicService.createAlarmIntent(this, newAlarm));

                // запускаем запись фаз сна
                if (newAlarm.sleepMode.isPhase())
                {
                    startService(RecordService.createStartPhaseIntent(this, newAlarm));
                }

            } else if (newAlarm.sleepMode.isPhase() || newAlarm.sleepMode.isNoise())
            {
                startService(RecordService.createStartAllIntent(this, newAlarm));
            }
        }
    }

    /**
     * Получает доступ к переданному интенту и обрабатывает принятое намерение.
     * @param intent Широковещательное намерение
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        Log.v(TAG, "onHandleIntent(" + intent.toUri(0) + ")");

        final String action = intent.getAction();
        if ("com.dravitro.smartalarm.googleplay.paid.action.ALARM_ENABLE".equals(action))
        {
            Alarm alarm = intent.getParcelableExtra("intent.extra.ALARM");
            if (alarm != null)
                enableAlarm(alarm);
        }
        else
            Log.v(TAG, "Unknown intent, bail.");
    }
}
