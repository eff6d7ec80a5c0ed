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
 * {@link android.app.IntentService} для отключения оповещения будильника.
 */
public class AlertDismissService extends IntentService
{
    /**
     * Тэг, используемый оповещения в логе.
     */
    private static final String TAG = AlertDismissService.class.getSimpleName();

    /**
     * Конструктор.
     */
    public AlertDismissService()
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
        return new ComponentName(context.getPackageName(), AlertDismissService.class.getName());
    }

    /**
     * Отключает оповещение будильника.
     * @param alarm Установленный будильник
     */
    private void dismissAlarm(final Alarm alarm)
    {
        // SHARED needs both a sleep record (id not 0) and a sleep-phase mode; otherwise the state
        // is NONE. The copy lets the comparison below write only changed columns.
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

        // отключаем музыку и убираем нотификацию
        stopService(WakeUpMusicService.createIntent(this));
        // The broadcast to the alert screen goes last, after the row, the music and the
        // notification are handled.
        AlarmNotifications.cancelAlarmNotification(this, newAlarm);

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
        if (AlertDismissReceiver.isNotDismissAction(action))
            Log.v(TAG, "Unknown intent, bail.");
            else
        {
            Alarm alarm = AlertDismissReceiver.getAlarm(intent);
            if (alarm != null)
                dismissAlarm(alarm);
            else
                Log.v(TAG, "Ignoring empty intent, bail.");
        }

        // Reached on every normal path, including unknown actions and missing alarms, so the
        // receiver's wake lock is released.
        AlertDismissReceiver.completeWakefulIntent(intent);
    }
}
