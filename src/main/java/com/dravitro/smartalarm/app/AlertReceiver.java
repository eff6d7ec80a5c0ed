package com.dravitro.smartalarm.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.dravitro.smartalarm.provider.domain.Alarm;

/**
 * {@link android.content.BroadcastReceiver} для запуска оповещения об активации будильника.
 */
public class AlertReceiver extends WakefulBroadcastReceiver
{
    /**
     * Тэг, используемый оповещения в логе.
     */
    private static final String TAG = AlertReceiver.class.getSimpleName();

    /**
     * Создает новое широковещательное намерение для запуска любого оповещения.
     * @param context Интерфейс информации о глобальном окружении приложения
     * @return Сформированное намерение
     */
    public static Intent newIntent(Context context)
    {
        // This intent carries no alarm, so getAlarm returns null for it.
        return new Intent(context, AlertReceiver.class)
            .setAction("com.dravitro.smartalarm.googleplay.paid.action.ALARM_ALERT");
    }

    /**
     * Создает новое широковещательное намерение для запуска конкретного оповещения.
     * @param context Интерфейс информации о глобальном окружении приложения
     * @param alarm Будильник, с помощью которого создается намерение
     * @return Сформированное намерение
     */
    public static Intent newIntent(Context context, Alarm alarm)
    {
        // The alarm travels as a byte array under RAW_DATA, not as a Parcelable. getAlarm turns it
        // back with Alarm.fromBytes.
        return newIntent(context)
            .putExtra("intent.extra.RAW_DATA", alarm.toBytes());
    }

    /**
     * Получает флаг является ли переданное интентное действие не оповещением.
     * @param action Интентное действие
     * @return true - переданное интентное действие не является оповещением,
     * в ином случае - false.
     */
    public static boolean isNotAlertAction(final String action)
    {
        // A null action also counts as not an alert action.
        return !"com.dravitro.smartalarm.googleplay.paid.action.ALARM_ALERT".equals(action);
    }

    /**
     * Получает будильник, который должен активироваться. Производится десериализация будильника.
     * @param intent Широковещательное намерение
     * @return Будильник на активацию или null, если сериализованные данные будильника
     * не переданы
     */
    public static Alarm getAlarm(Intent intent)
    {
        byte[] rawData = intent.getByteArrayExtra("intent.extra.RAW_DATA");
        if (rawData != null)
            return Alarm.fromBytes(rawData);
        return null;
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
        // startWakefulService holds a wake lock until AlertService releases it. setComponent keeps
        // the action and the RAW_DATA extra.
        if (isNotAlertAction(action))
            Log.v(TAG, "Unknown intent, bail.");
        else
            startWakefulService(context, intent.setComponent(AlertService.getComponentName(context)));
    }
}
