package com.dravitro.smartalarm.app;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dravitro.smartalarm.c.AlarmStatus;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.ui.AlertActivity;
import com.dravitro.smartalarm.util.AlarmNotifications;

/**
 * {@link IntentService} для пропуска будильника.
 */
public class AlertKilledService extends IntentService
{
    /**
     * Тэг, используемый оповещения в логе.
     */
    private static final String TAG = AlertKilledService.class.getSimpleName();

    /**
     * Конструктор.
     */
    public AlertKilledService()
    {
        super(TAG);
    }

    /**
     * Получает объект описывающий компонент, которому можно передать интент.
     * @param context Интерфейс информации о глобальном окружении приложения
     * @return Объект, описывающий конкретный компонент у которого можно запросить какое-то действие
     */
    public static ComponentName getComponentName(Context context)
    {
        return new ComponentName(context.getPackageName(), AlertKilledService.class.getName());
    }

    /**
     * Пропуск будильника.
     * @param alarm Установленный будильник
     * @param killedTimeout Период времени, по прошествии которого данное оповещение необходимо прибить
     */
    private void killAlarm(final Alarm alarm, final int killedTimeout)
    {
        // SHARED needs both a sleep record (id not 0) and a sleep-phase mode; otherwise the state
        // is NONE.
        Alarm newAlarm = new Alarm(alarm);

        // сохраняем текущее состояние в базе
        if (newAlarm.sleepRecordId != 0 && newAlarm.sleepMode.isPhase())
            newAlarm.state = AlarmStatus.SHARED;
        else
            newAlarm.state = AlarmStatus.NONE;

        if (!alarm.equals(newAlarm))
        {
            Uri uri = newAlarm.getUri();
            ContentValues values = newAlarm.getChangedValues(alarm);
            getContentResolver().update(uri, values, null, null);
        }

        // killedTimeout is passed on unchanged, including -1 when the intent lacked it.
        AlarmNotifications.showMissedNotification(this, newAlarm, killedTimeout);
        stopService(WakeUpMusicService.createAlarmIntent(this, newAlarm));

        // оповещаем экран будильника
        sendBroadcast(AlertActivity.createAlertDoneIntent());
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
        if (AlertKilledReceiver.isNotKilledAction(action))
            Log.v(TAG, "Unknown intent, bail.");
        else
        {
            Alarm alarm = AlertKilledReceiver.getAlarm(intent);
            // The timeout is read even without an alarm, but it is used only when the alarm is
            // present.
            final int killedTimeout = AlertKilledReceiver.getKilledTimeout(intent);
            if (alarm != null)
                killAlarm(alarm, killedTimeout);
            else
                Log.v(TAG, "Ignoring empty intent, bail.");
        }

        // Reached on every normal path, so the receiver's wake lock is released even for unknown
        // actions.
        AlertKilledReceiver.completeWakefulIntent(intent);
    }
}
