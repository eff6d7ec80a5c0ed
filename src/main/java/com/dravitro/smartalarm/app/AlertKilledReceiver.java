package com.dravitro.smartalarm.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.dravitro.smartalarm.provider.domain.Alarm;

/**
 * {@link android.content.BroadcastReceiver} для запуска пропуска будильника.
 */
public class AlertKilledReceiver extends WakefulBroadcastReceiver
{
    /**
     * Тэг, используемый оповещения в логе.
     */
    private static final String TAG = AlertKilledReceiver.class.getSimpleName();

    /**
     * Создает новое намерение для запуска пропуска будильника.
     * @param context Интерфейс информации о глобальном окружении приложения
     * @param alarm Будильник
     * @param killedTimeout Период времени, по прошествии которого данное оповещение необходимо прибить
     * @return Сформированное намерение
     */
    public static Intent newIntent(Context context, Alarm alarm, int killedTimeout)
    {
        // killedTimeout travels as an int extra, and the service reads it through
        // getKilledTimeout.
        return new Intent(context, AlertKilledReceiver.class)
                .setAction("com.dravitro.smartalarm.googleplay.paid.action.ALERT_KILLED")
                .putExtra("intent.extra.ALARM", alarm)
                .putExtra("intent.extra.KILLED_TIMEOUT", killedTimeout);
    }

    /**
     * Получает флаг является ли переданное интентное действие не пропуском будильника.
     * @param action Интентное действие
     * @return true - переданное интентное действие не является пропуском будильника,
     * в ином случае - false.
     */
    public static boolean isNotKilledAction(final String action)
    {
        // A null action also counts as not a killed action; the service reuses this check.
        return !"com.dravitro.smartalarm.googleplay.paid.action.ALERT_KILLED".equals(action);
    }

    /**
     * Получает будильник на пропуск
     * @param intent Широковещательное намерение
     * @return Будильник на пропуск
     */
    public static Alarm getAlarm(final Intent intent)
    {
        return intent.getParcelableExtra("intent.extra.ALARM");
    }

    /**
     * Получает период времени, по прошествии которого данное оповещение необходимо прибить.
     * @param intent Широковещательное намерение
     * @return Период времени, по прошествии которого данное оповещение необходимо прибить
     */
    public static int getKilledTimeout(final Intent intent)
    {
        // -1 is returned when the extra is missing.
        return intent.getIntExtra("intent.extra.KILLED_TIMEOUT", - 1);
    }

    /**
     * Вызывается при получении интента широковещательным сообщением.
     * @param context Интерфейс информации о глобальном окружении приложения
     * @param intent Широковещательное намерение
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.v(TAG, "onReceive(" + intent.toUri(0) + ")");

        final String action = intent.getAction();
        // startWakefulService holds a wake lock until AlertKilledService calls
        // completeWakefulIntent. The intent is retargeted and keeps its extras.
        if (isNotKilledAction(action))
            Log.v(TAG, "Unknown intent, bail.");
        else
            startWakefulService(context, intent.setComponent(AlertKilledService.getComponentName(context)));
    }
}
