/*
 * Base for the app's screens. onCreate sets up analytics, attribution, push and sync.
 * RecordService is bound only while the screen is resumed: onResume starts and binds it, onPause
 * unbinds it, and the connection reports back through onConnected and onDisconnected. Work that
 * needs the service goes through runWhenRecordServiceReady, which holds it in pendingActions until
 * a connection exists.
 */
package com.dravitro.smartalarm.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.arellomobile.android.push.PushManager;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.mobileapptracker.MobileAppTracker;
import com.dravitro.smartalarm.app.RecordService;
import com.dravitro.smartalarm.app.RecordServiceConnection;
import com.dravitro.smartalarm.app.RecordServiceListener;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.sync.SyncSetup;
import com.dravitro.smartalarm.util.FontUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends Activity implements RecordServiceListener {
    private static final String TAG = BaseActivity.class.getSimpleName();
    private Tracker analyticsTracker;
    /**
     * Runnables waiting for the service. They run in the order they were added and are cleared
     * once run.
     */
    private List<Runnable> pendingActions = new ArrayList<Runnable>();

    private ServiceConnection recordServiceConnection = null;
    private RecordService recordService = null;
    /**
     * Package-visible so AdIdTask, running on another thread, can hand it the advertising ID.
     */
    MobileAppTracker mobileAppTracker;

    /**
     * A null runnable queues nothing but still flushes the queue, which is how onConnected drains
     * it. For example, a start and a stop queued while unbound both run, in that order, when the
     * service connects.
     */
    private void runOrQueue(final List<Runnable> pendingActions, final Runnable runnable)  {
        if (runnable != null) {
            pendingActions.add(runnable);
        }

        if (recordService != null) {
            for (Runnable pendingAction : pendingActions) {
                pendingAction.run();
            }
            pendingActions.clear();
        }
    }

    /**
     * startService returns null when the service cannot be found. A service that is already
     * running is not started again.
     */
    private void startRecordService() {
        if (!RecordService.isRunning(this) &&
                startService(RecordService.createStatusIntent(this)) == null) {
            onRecordServiceFailed();
        }
    }

    private void bindRecordService() {
        // Created once and reused, so unbindService later receives the same connection object that
        // was bound.
        if (recordServiceConnection == null) {
            recordServiceConnection = new RecordServiceConnection(this);
        }

        // Binding is skipped when a service is already connected. A refused bind reports failure
        // with a toast.
        if (recordService == null &&
                !bindService(RecordService.createStatusIntent(this), recordServiceConnection, BIND_AUTO_CREATE)) {
            onRecordServiceFailed();
        }
    }

    private void unbindRecordService() {
        if (recordServiceConnection != null) {
            // Clears the service reference and listener right away, so actions requested after
            // pausing are queued until the next bind.
            unbindService(recordServiceConnection);
            onDisconnected();
        }
    }

    /**
     * Builds analytics campaign fields from the launch intent's data URI. With a utm_source query
     * parameter, the whole URI is parsed as campaign parameters. Otherwise, a URI whose authority
     * is partner gives &cm=referral and &cs=partner. A missing intent, URI or authority yields an
     * empty map.
     */
    protected Map<String,String> buildCampaignParams(final Intent launchIntent) {
        MapBuilder paramBuilder = new MapBuilder();

        if (launchIntent == null) {
            return paramBuilder.build();
        }

        Uri referrer = launchIntent.getData();

        if (referrer == null) {
            return paramBuilder.build();
        }

        String gaValue = referrer.getQueryParameter("utm_source");
        if ( gaValue != null) {
            paramBuilder.setCampaignParamsFromUrl(referrer.toString());
        } else {
            final String appAffiliate = referrer.getAuthority();
            if (appAffiliate != null) {
                paramBuilder.set("&cm", "referral");
                paramBuilder.set("&cs", appAffiliate);
            }
        }

        return paramBuilder.build();
    }

    @Override
    public void onDisconnected() {
        Log.i(TAG, "onRecordServiceDisconnected()");

        if (recordService != null) {
            // Resets the idle flag set in onConnected, unless the activity is finishing.
            if (!isFinishing()) recordService.setIdle(false);
            recordService.setListener(null);
            recordService = null;
        }
    }

    @Override
    public void onConnected(final RecordService service) {
        Log.i(TAG, "onRecordServiceConnected()");
        this.recordService = service;
        service.setIdle(true);
        service.setListener(this);

        // Flushes anything queued before the connection existed.
        runWhenRecordServiceReady(null);
    }

    protected void runWhenRecordServiceReady(final Runnable action) {
        runOrQueue(pendingActions, action);
    }

    public void onRecordServiceFailed() {
        Log.i(TAG, "onRecordServiceFailed()");

        Toast.makeText(this, "Unable to bind service", Toast.LENGTH_LONG).show();
    }

    protected RecordService getRecordService() {
        return recordService;
    }

    protected Tracker getTracker() {
        return analyticsTracker;
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtils.loadTypefaces(this);

        // Pull in default tracker id for GA
        GoogleAnalytics analyticsInstance = GoogleAnalytics.getInstance(getApplicationContext());
        analyticsInstance.setDryRun(false);
        analyticsTracker = analyticsInstance.getTracker(getString(R.string.ga_property_id));

        // Start Mobile App Tracker
        MobileAppTracker.init(getApplicationContext(), getString(R.string.mat_advertiser_id), getString(R.string.mat_key));
        mobileAppTracker = MobileAppTracker.getInstance();
        mobileAppTracker.setReferralSources(this);
        // The lookup runs off the main thread. mobileAppTracker is assigned just above, so the
        // task finds it set.
        new Thread(new AdIdTask(this)).start();

        final String aarki_key = getString(R.string.aarki_security_key);
        // A key resource of "0", compared ignoring case, turns this integration off.
        if (!"0".equalsIgnoreCase(aarki_key)) {
            com.aarki.a_2.b(this, aarki_key);
        }

        SyncSetup.setupAccount(getApplicationContext());

        // Setup push notification
        try {
            // Any failure, including errors, is logged and ignored, so push setup cannot stop the
            // activity from starting.
            PushManager pushManager = new PushManager(getApplicationContext(), getString(R.string.pushwoosh_app_id), getString(R.string.gcm_sender_id));
            pushManager.onStartup(getApplicationContext());
        } catch (Throwable e) {
            Log.e(null, e.getMessage(), e);
        }

        final String facebookAppId = getString(R.string.facebook_app_id);
        // The same "0" convention disables Facebook app event logging.
        if (!"0".equalsIgnoreCase(facebookAppId)) {
            AppEventsLogger.activateApp(getApplicationContext(), facebookAppId);
        }
    }
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Debug entries run the export or clear on AsyncTasks, and each reports with a toast.
            case R.id.action_debug_db_export:
                new ExportStatisticsTask(this).execute();
                handled = true;
                break;
            case R.id.action_debug_db_clear_statistics:
                new ClearStatisticsTask(this).execute();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the bind in onResume, so the service stays bound only while this screen is in
        // the foreground.
        unbindRecordService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startRecordService();
        bindRecordService();

        mobileAppTracker.measureSession();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
