/*
 * Shows the alert for one alarm by placing an AlarmAlertFragment in the container. The fragment is
 * rebuilt on create, on a new intent and on a configuration change. The alarm travels as a
 * parcelable extra: createIntent writes it, and onCreate and onNewIntent read it. A receiver
 * registered in onCreate and unregistered in onDestroy listens for the done action.
 */
package com.dravitro.smartalarm.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.ui.fragment.AlarmAlertFragment;

/**
 * Full-screen alarm alert that shows over the lock screen. Back is ignored, so it stays until an
 * ALERT_DONE broadcast reaches AlertDoneReceiver.
 */
public class AlertActivity extends Activity {

    static final String TAG = AlertActivity.class.getSimpleName();

    /**
     * Built when the field is initialised, so it exists before onCreate registers it. The same
     * instance must later be passed to unregisterReceiver.
     */
    private final BroadcastReceiver alertReceiver = new AlertDoneReceiver(this);
    private Alarm alarm;

    /**
     * This action must match the filter registered in onCreate and the check in
     * AlertDoneReceiver, or the alert never closes.
     */
    public static Intent createAlertDoneIntent() {
        return new Intent("com.dravitro.smartalarm.googleplay.paid.action.ALERT_DONE");
    }

    /**
     * The extra key here must match the key read in onCreate and onNewIntent.
     */
    public static Intent createIntent(final Context context,
                                      final Alarm alarm) {
        return new Intent(context, AlertActivity.class)
                .putExtra("intent.extra.ALARM", alarm);
    }

    private void showAlarmFragment() {
        // replace removes any fragment already in the container, so repeated calls leave one alert
        // fragment showing the current alarm.
        getFragmentManager().beginTransaction().replace(R.id.container, AlarmAlertFragment.newInstance(alarm)).commit();
    }

    public void onBackPressed() {
        // Back navigation is disabled while the alert is shown
    }

    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the fragment so it is laid out for the new configuration.
        showAlarmFragment();
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate()");

        Intent launchIntent = getIntent();
        alarm = launchIntent.getParcelableExtra("intent.extra.ALARM");

        // These flags wake the screen, keep it on, and let the window appear over the lock screen
        // and dismiss a non-secure keyguard.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        setContentView(R.layout.activity_alert);
        showAlarmFragment();

        IntentFilter alertFilter = new IntentFilter(
                "com.dravitro.smartalarm.googleplay.paid.action.ALERT_DONE");
        registerReceiver(alertReceiver, alertFilter);
    }

    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy()");

        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered throws, so the two calls must stay together.
        unregisterReceiver(alertReceiver);
    }

    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        Log.v(TAG, "onNewIntent(" + intent.toUri(0) + ")");

        // The newest intent's alarm replaces the current one, and the fragment is rebuilt for it.
        alarm = intent.getParcelableExtra("intent.extra.ALARM");

        showAlarmFragment();
    }

}
