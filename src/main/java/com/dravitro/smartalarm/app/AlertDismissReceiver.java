package com.dravitro.smartalarm.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.dravitro.smartalarm.provider.domain.Alarm;

/**
 * {@link android.content.BroadcastReceiver} для отключения оповещения будильника.
 */
public class AlertDismissReceiver extends WakefulBroadcastReceiver
{
    /**
     * Тэг, используемый оповещения в логе.
     */
    private static final String TAG = AlertDismissReceiver.class.getSimpleName();

    /**
     * Создает новый запрос отключения оповещения будильника.
     * @param context Интерфейс информации о глобальном окружении приложения
     * @param alarm Будильник
     * @return Сформированное намерение
     */
    public static Intent newIntent(Context context, Alarm alarm)
    {
        // AlertDismissService reads the alarm as a Parcelable under this same extra key.
        return new Intent(context, AlertDismissReceiver.class)
            .setAction("com.dravitro.smartalarm.googleplay.paid.action.ALERT_DISMISS")
            .putExtra("intent.extra.ALARM", alarm);
    }

    /**
     * Получает флаг является ли переданное интентное действие не отключением оповещения будильника.
     * @param action Интентное действие
     * @return true - переданное интентное действие не является отключением оповещения будильника,
     * в ином случае - false.
     */
    public static boolean isNotDismissAction(final String action)
    {
        // A null action also counts as not a dismiss action. The service reuses this check, so
        // both compare the same string.
        return !"com.dravitro.smartalarm.googleplay.paid.action.ALERT_DISMISS".equals(action);
    }

    /**
     * Получает будильник из намерения
     * @param intent Широковещательное намерение
     * @return Будильник, оповещение которого отключается
     */
    public static Alarm getAlarm(final Intent intent)
    {
        return intent.getParcelableExtra("intent.extra.ALARM");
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
        // startWakefulService holds a wake lock until the service calls completeWakefulIntent.
        // setComponent retargets the intent and keeps its action and extras.
        if (isNotDismissAction(action))
            Log.v(TAG, "Unknown intent, bail.");
        else
            startWakefulService(context, intent.setComponent(AlertDismissService.getComponentName(context)));
    }
}
