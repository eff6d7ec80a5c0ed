/*
 * Reacts to boot, clock, time zone and locale broadcasts and forwards each one, with its action,
 * to InitService under a wake lock. Before forwarding, boot also starts RecordService with a
 * reload intent, and a locale change requests a music sync.
 */
package com.dravitro.smartalarm.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.dravitro.smartalarm.sync.MusicSync;

/**
 * InitReceiver.
 */
public class InitReceiver extends WakefulBroadcastReceiver {

    /*--------------------------------------------------------------------------------------------*/

    private static final String TAG = InitReceiver.class.getSimpleName();

    /*--------------------------------------------------------------------------------------------*/

    /**
     * isUnknownAction.
     *
     * @param action String
     * @return boolean
     */
    public static boolean isUnknownAction(String action) {
        // Returns true for null and for every action outside these four; InitService applies the
        // same check.
        return !(Intent.ACTION_BOOT_COMPLETED.equals(action)
            || Intent.ACTION_TIME_CHANGED.equals(action)
            || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
            || Intent.ACTION_LOCALE_CHANGED.equals(action));
    }

    /*--------------------------------------------------------------------------------------------*/

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive(" + intent.toUri(0) + ")");

        final String action = intent.getAction();
        if (isUnknownAction(action)) {
            Log.v(TAG, "Unknown intent, bail.");
            return;
        }

        // Both extra steps run in the receiver itself, before the wakeful hand-off.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            context.startService(RecordService.createReloadIntent(context));
        }

        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            MusicSync.requestMusicSync();
        }

        // The intent keeps its system action, so InitService's own check passes.
        startWakefulService(context, intent.setComponent(InitService.getComponentName(context)));
    }

    /*--------------------------------------------------------------------------------------------*/

}
