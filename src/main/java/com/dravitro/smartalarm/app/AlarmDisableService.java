package com.dravitro.smartalarm.app;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;

import com.dravitro.smartalarm.c.AlarmStatus;
import com.dravitro.smartalarm.provider.contract.SleepRecordTable;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.util.AlarmNotifications;
import com.dravitro.smartalarm.util.AlarmScheduler;
import com.dravitro.smartalarm.util.ContentValuesHelper;
import com.dravitro.smartalarm.util.TimeFormats;

/**
 * {@link IntentService} для деактивации будильника.
 */
public class AlarmDisableService extends IntentService
{
    /**
     * Тэг, используемый оповещения в логе.
     */
    private static final String TAG = AlarmDisableService.class.getSimpleName();

    /**
     * Конструктор.
     */
    public AlarmDisableService()
    {
        super(TAG);
    }

    /**
     * Создает новый запрос деактивации будильника.
     * @param context Интерфейс информации о глобальном окружении приложения
     * @param alarm Будильник, который требуется деактивировать
     * @return Сформированное намерение
     */
    public static Intent newIntent(Context context, Alarm alarm)
    {
        // The action and extra key must match the checks in onHandleIntent; otherwise the request
        // is only logged and dropped.
        return new Intent(context, AlarmDisableService.class)
            .setAction("com.dravitro.smartalarm.googleplay.paid.action.ALARM_DISABLE")
            .putExtra("intent.extra.ALARM", alarm);
    }

    /**
     * Деактивирует будильник.
     * @param alarm Будильник, который требуется деактивировать
     */
    private void disableAlarm(final Alarm alarm)
    {
        // Changes go to a copy so the original can be compared with it and only the changed
        // columns written.
        Alarm newAlarm = new Alarm(alarm);

        /*
         * Получаем промежуток времени, который прошел с момента старта записи
         * измерений фаз сна до настоящего момента (переводим его в секунды)
         */
        long diff = (System.currentTimeMillis() - newAlarm.dateStarted.toMillis(false)) / 1000;

        /*
         * Если будильник отключен в течение первых пяти минут, запись фаз сна
         * для данной попытки не сохраняется.
         */
        if (diff > 300)
        { // прошло более пяти минут с момента запуска, фиксируем текущее состояние в базе
            // Elapsed time is in whole seconds, and 300 is five minutes. Past that, the record is
            // kept and closed with end_date. SHARED is set only for modes that record sleep
            // phases.
            if (newAlarm.sleepMode.isPhase())
                newAlarm.state = AlarmStatus.SHARED;
            else
                newAlarm.state = AlarmStatus.NONE;

            Time dateEnded = TimeFormats.now();
            ContentValues values = new ContentValues();
            ContentValuesHelper.putTime(values, "end_date", dateEnded);

            // sleepRecordId stays set, so the alarm still points to the closed record.
            Uri uri = SleepRecordTable.uriForId(newAlarm.sleepRecordId);
            getContentResolver().update(uri, values, null, null);
        }
        else
        { /*
           * Иначе удаляем запись фаз сна, если она вообще существует,
           * и возвращаем, что она отсутствует
           */
            Uri uri = SleepRecordTable.uriForId(newAlarm.sleepRecordId);
            getContentResolver().delete(uri, null, null);

            newAlarm.state = AlarmStatus.NONE;
            // Id 0 means no record; AlertDismissService and AlertKilledService check for it before
            // setting SHARED.
            newAlarm.sleepRecordId = 0;
        }

        /*
         * Производим актуализацию сточки базы данных
         */
        if (!alarm.equals(newAlarm))
        {
            // Only columns that differ from the received alarm are written.
            Uri uri = newAlarm.getUri();
            ContentValues values = newAlarm.getChangedValues(alarm);
            getContentResolver().update(uri, values, null, null);
        }

        /*
         * Если требуется произвести деактивацию и оповещения, то
         * сбрасываем оповещение и отменяем его нотификацию
         */
        if (newAlarm.sleepMode.hasAlarm())
        {
            AlarmScheduler.disableAlarmAlert(this, true);
            AlarmNotifications.cancelAlarmNotification(this, newAlarm);
        }

        /*
         * Если режим работы предполагает запись фаз сна или движений,
         * то завершаем работу службы
         */
        if (newAlarm.sleepMode.isPhase() || newAlarm.sleepMode.isNoise())
        {
            // The stop command reaches RecordService through startService, while the chill-out
            // music is stopped with stopService.
            startService(RecordService.createStopIntent(this));
        }

        /*
         * Если режим полной расслабки, производим останов службы проигрывания
         * расслабляющей мелодии
         */
        if (!newAlarm.chillOut.isUnset())
        {
            stopService(ChillOutMusicService.createIntent(this));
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
        if ("com.dravitro.smartalarm.googleplay.paid.action.ALARM_DISABLE".equals(action))
        {
            Alarm alarm = intent.getParcelableExtra("intent.extra.ALARM");
            // An intent without the alarm extra is ignored without a log entry.
            if (alarm != null)
                disableAlarm(alarm);
        }
        else
            Log.v(TAG, "Unknown intent, bail.");
    }
}
