/*
 * Drawer-driven fragment host that forwards the callbacks of its fragments and panels to
 * DrawerNavigator, which shows the matching screen. On a fresh start, LoadTutorialTask reads the
 * tutorial flag and then starts loader 1. After recreation, the flag, ad visibility and selected
 * tag come from the saved bundle and the loader starts at once. The loader returns alarms in
 * active states, and a posted AlarmToggleRunnable picks the screen for the last one.
 * switchFragment also updates the banner, sends an analytics screen view and asks for a rating
 * decision.
 */
package com.dravitro.smartalarm.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dravitro.smartalarm.app.AlarmDisableService;
import com.dravitro.smartalarm.app.AlarmEnableService;
import com.dravitro.smartalarm.c.AlarmStatus;
import com.dravitro.smartalarm.c.RateState;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.SleepRecord;
import com.dravitro.smartalarm.ui.fragment.AlarmActionListener;
import com.dravitro.smartalarm.ui.fragment.AlarmChillOutDialogFragment;
import com.dravitro.smartalarm.ui.fragment.AlarmVolumeDialogFragment;
import com.dravitro.smartalarm.ui.fragment.CustomSleepModeFragment;
import com.dravitro.smartalarm.ui.fragment.HelpMenuListener;
import com.dravitro.smartalarm.ui.fragment.ImportRequestListener;
import com.dravitro.smartalarm.ui.fragment.MotionTestListener;
import com.dravitro.smartalarm.ui.fragment.MusicTrackListFragment;
import com.dravitro.smartalarm.ui.fragment.RecordSelectionListener;
import com.dravitro.smartalarm.ui.fragment.Refreshable;
import com.dravitro.smartalarm.ui.fragment.SettingsCallbacks;
import com.dravitro.smartalarm.ui.fragment.SleepModeListFragment;
import com.dravitro.smartalarm.ui.fragment.SleepModeListener;
import com.dravitro.smartalarm.ui.fragment.StatisticsDayFragment;
import com.dravitro.smartalarm.ui.fragment.WatchListener;
import com.dravitro.smartalarm.ui.widget.AlarmSettingsListener;
import com.dravitro.smartalarm.ui.widget.AlarmSettingsPanel;
import com.dravitro.smartalarm.ui.widget.DrawerNavigator;
import com.dravitro.smartalarm.ui.widget.FragmentSwitcher;
import com.dravitro.smartalarm.ui.widget.StateSaver;
import com.dravitro.smartalarm.util.DeviceUtils;

public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks,
        AlarmActionListener, SleepModeListener, HelpMenuListener, SettingsCallbacks, MotionTestListener, RecordSelectionListener, WatchListener, Refreshable, ImportRequestListener, FragmentSwitcher, AlarmSettingsListener {

    /**
     * Options menu and settings panel for the selected alarm. onAlarmSaved hands it the saved
     * alarm.
     */
    private AlarmSettingsPanel optionsHandler;

    /**
     * Read by AlarmToggleRunnable. It is set by LoadTutorialTask or the saved bundle and forced
     * true by the first back press.
     */
    boolean tutorialComplete = false;
    DrawerNavigator fragmentController;

    /**
     * Tag of the fragment last placed in content_frame. It is saved across recreation, so a repeat
     * selection after rotation is still detected.
     */
    private String selectedFragmentTag;
    private AdView adView;
    /**
     * switchFragment updates this only when the banner exists. It is saved and restored with the
     * instance state.
     */
    private boolean showAd = false;

    public void switchFragment(final Fragment fragment,
                               final String tag,
                               final Bundle newState,
                               final boolean showAd) {
        Log.d(null, "onNavigationItemSelected(" + tag + "," + showAd + ")");
        Log.d(null, "selectedFragmentTag:" + selectedFragmentTag);
        FragmentManager fragmentManager = getFragmentManager();
        // Selecting the screen already shown does not rebuild it. If that fragment is a
        // StateSaver, it gets the new state and the method returns, skipping the ad, analytics and
        // rating steps below. If the fragment is missing or not a StateSaver, the replace runs as
        // usual.
        if (!TextUtils.isEmpty(selectedFragmentTag) && selectedFragmentTag.equals(tag)) {
            Fragment selectedFragment = fragmentManager.findFragmentByTag(selectedFragmentTag);
            if (selectedFragment != null && selectedFragment instanceof StateSaver) {
                Log.d(null, "findFragmentByTag:" + selectedFragmentTag);
                ((StateSaver) selectedFragment).saveState(newState);
                return;
            }
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever was in content_frame. The tag lets the next call find this
        // fragment.
        fragmentTransaction.replace(R.id.content_frame, fragment, tag);
        fragmentTransaction.commit();
        selectedFragmentTag = tag;

        if (adView != null) {
            // showAd is stored only when a banner exists. Without ads it keeps its saved or
            // default value.
            this.showAd = showAd;
            adView.setVisibility(showAd ? View.VISIBLE : View.GONE);
        }

        Tracker tracker = getTracker();
        if (tracker != null) {
            // The fragment tag becomes the screen name of the app view sent below, along with
            // campaign fields from the launch intent.
            tracker.set("&cd", tag);
            tracker.send(MapBuilder.createAppView().setAll(buildCampaignParams(getIntent())).build());
        }

        // A decision is requested on every real switch, and the listener shows the rating dialog
        // for whatever RateState reports.
        RateState.requestRateDecision(this, new AppRateListener(this, fragmentManager));
    }

    public void onAlarmsLoaded(
            final Loader<Cursor> loader,
            final Cursor currentData) {
        switch (loader.getId()) {
            // Loader for the active alarms
            case 1:
                Alarm alarm = null;
                if (currentData != null &&
                        currentData.getCount() > 0) {
                    // The cursor is rewound before iterating because the same cursor can be
                    // delivered again after it was read to the end.
                    currentData.moveToPosition(-1);
                    // The last row wins
                    while (currentData.moveToNext()) {
                        alarm = new Alarm(currentData);
                    }
                }
                Log.d(null, "currentWatch: onLoadFinished(" + alarm + ")");

                // Posting defers the fragment change until the loader callback has returned, since
                // fragment transactions must not be committed from onLoadFinished. alarm is null
                // when no active alarm exists.
                new Handler().post(new AlarmToggleRunnable(this, alarm));

            default:
                break;
        }
    }

    /**
     * The controller and the settings panel both switch to the saved alarm, so the screen and the
     * menu stay in step.
     */
    public void onAlarmSaved(final Alarm alarm) {
        fragmentController.onAlarmSelected(alarm);
        optionsHandler.setAlarm(alarm);
    }

    public void onMusicTrackSelected(Alarm alarm, int type) {
        fragmentController.showTrackPicker(MusicTrackListFragment.createArguments(alarm, type));
    }

    @Override
    public void onRecordSelected(SleepRecord record) {
        fragmentController.showStatisticsDay(StatisticsDayFragment.createArguments(record));
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Repeats the check at the start of switchFragment without replacing anything. If the tag
     * names the current fragment and it is a StateSaver, that fragment receives newState;
     * otherwise nothing happens.
     */
    public void reselectFragment(final String tag,
                                 final Bundle newState) {
        Log.d(null, "onAlarmChanged(" + tag + ")");
        Log.d(null, "selectedFragmentTag:" + selectedFragmentTag);
        FragmentManager fragmentManager = getFragmentManager();
        if (!TextUtils.isEmpty(selectedFragmentTag) && selectedFragmentTag.equals(tag)) {
            Fragment selectedFragment = fragmentManager.findFragmentByTag(selectedFragmentTag);
            if (selectedFragment != null && selectedFragment instanceof StateSaver) {
                Log.d(null, "findFragmentByTag:" + selectedFragmentTag);
                ((StateSaver) selectedFragment).saveState(newState);
            }
        }
    }

    public void setDrawerIndicatorEnabled(boolean toggle) {
        fragmentController.setDrawerIndicatorEnabled(toggle);
    }

    public void onAlarmEnabled(final Alarm alarm) {
        Log.d(null, "onAlarmEnabled()");

        // Enabling and disabling are handed to AlarmEnableService and AlarmDisableService rather
        // than done here.
        startService(AlarmEnableService.newIntent(this, alarm));
    }

    public void onVolumeSelected(Alarm alarm, final int type) {
        AlarmVolumeDialogFragment.newInstance(alarm, type).show(getFragmentManager(), "alarm_volume_dialog");
    }

    public void setMenuEnabled(boolean enabled) {
        optionsHandler.setEnabled(enabled);
    }

    public void stopAlarm(final Alarm alarm) {
        Log.d(null, "onAlarmDisabled()");

        startService(
                AlarmDisableService.newIntent(this, alarm));
    }

    public void onDurationSelected(Alarm alarm, final int type) {
        AlarmChillOutDialogFragment.newInstance(alarm, type).show(getFragmentManager(), "alarm_duration_dialog");
    }

    public void onAlarmChanged(final Alarm alarm) {
        fragmentController.showSleepMode(SleepModeListFragment.createArguments(alarm));
    }

    @Override
    public void onTestStarted() {
        // Queued until RecordService is bound. Both recording runnables rely on getRecordService()
        // being non-null, which holds whenever runOrQueue runs them.
        runWhenRecordServiceReady(new StartRecordingRunnable(this));
    }

    public void editCustomMode(Alarm alarm) {
        fragmentController.onAlarmSelected(alarm);
        fragmentController.showCustomSleepMode(CustomSleepModeFragment.createArguments(alarm));
    }

    @Override
    public void onTestStopped() {
        runWhenRecordServiceReady(new StopRecordingRunnable(this));
    }

    @Override
    public void openSupport() {
        startActivity(ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .addEmailTo("support@mail.example")
                .setSubject(getString(R.string.support_email_subject, Build.DEVICE))
                .getIntent());
    }

    public void selectPresetMode() {
        fragmentController.showAlarmList();
    }

    public void refresh() {
        fragmentController.showAlarmList();
    }

    public void onImportRequested() {
        fragmentController.showMusic();
    }

    public void onTestRequested() {
        fragmentController.showSettingsTest();
    }

    @Override
    public void onWeatherClicked() {
        fragmentController.showWeather();
    }

    @Override
    public void openTutorial() {
        fragmentController.showHelpTutorial();
    }

    @Override
    public void openSleepQuality() {
        fragmentController.showHelpSleepQuality();
    }

    @Override
    public void openSleepCycles() {
        fragmentController.showHelpSleepCycles();
    }

    @Override
    public void onBackPressed() {
        // The previous value is passed on so the controller can treat the first back press
        // differently; after that the flag stays true. If the controller does not consume the
        // press, the default handling finishes the activity.
        boolean tutorialComplete = this.tutorialComplete;
        this.tutorialComplete = true;
        if (!fragmentController.onBackPressed(tutorialComplete)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fragmentController.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base);
        DeviceUtils.setupWindow(getWindow());

        fragmentController = new DrawerNavigator(this, savedInstanceState);
        fragmentController.setListener(this);

        optionsHandler = new AlarmSettingsPanel(this, savedInstanceState, this);

        // The banner is optional, set by a resource. It is added at index 0, making it the first
        // child of content_root.
        if (getResources().getBoolean(R.bool.admob_show)) {
            // Create an ad.
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();

            // Start loading the ad.
            adView.loadAd(adRequest);
            adView.setVisibility(showAd ? View.VISIBLE : View.GONE);
            // Add the AdView to the view hierarchy.
            LinearLayout layout = (LinearLayout) findViewById(R.id.content_root);
            LinearLayout.LayoutParams adViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.addView(adView, 0, adViewParams);
        }

        LoaderManager loaderManager = getLoaderManager();
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState.
            tutorialComplete = savedInstanceState.getBoolean("complete");
            showAd = savedInstanceState.getBoolean("show_ad");
            selectedFragmentTag = savedInstanceState.getString("fragment_tag");

            if (loaderManager != null) {
                loaderManager.initLoader(1, null, this);
            }
        } else {
            // loaderManager is passed along, so loader 1 starts only after the tutorial flag is
            // known.
            new LoadTutorialTask(this, loaderManager).execute();
        }
    }

    public Loader<Cursor> onCreateLoader(
            final int id,
            final Bundle args) {

        Loader<Cursor> loader = null;
        switch (id) {
            case 1:
                CursorLoader alarmLoader = new CursorLoader(this);
                alarmLoader.setUri(AlarmContract.CONTENT_URI);
                alarmLoader.setProjection(AlarmContract.PROJECTION);
                // The selection becomes state IN (a,b,c,d), built from the ordinals of ENABLED,
                // SNOOZED, FIRED and SHARED. Reordering AlarmStatus therefore changes which rows
                // match.
                alarmLoader.setSelection("state IN (" + AlarmStatus.ENABLED.ordinal() + ","
                        + AlarmStatus.SNOOZED.ordinal() + ","
                        + AlarmStatus.FIRED.ordinal() + "," + AlarmStatus.SHARED.ordinal()
                        + ")");
                loader = alarmLoader;
                break;
            default:
                break;
        }

        // Any id other than 1 returns null.
        return loader;
    }

    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.home, menu);

        optionsHandler.bindMenu(menu);

        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
        fragmentController.popBackStack();

        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * The raw LoaderCallbacks type forces the casts below. Loader 1 is the only one created, and
     * it yields a Cursor.
     */
    public void onLoadFinished(final Loader loader,
                               final Object data) {
        //noinspection unchecked
        onAlarmsLoaded((Loader<Cursor>) loader, (Cursor) data);
    }

    public void onLoaderReset(final Loader loader) {
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        // Order matters: the navigator gets the first chance, then the settings panel, and only
        // then BaseActivity's debug items and the platform default.
        return fragmentController.onOptionsItemSelected(item)
                || optionsHandler.toggleDrawer(item)
                || super.onOptionsItemSelected(item);
    }

    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and the restore of instance state, so the navigator syncs with the
        // restored drawer.
        fragmentController.syncDrawerState();
    }

    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each helper writes its own keys into outState. The three keys below are read back in
        // onCreate.
        fragmentController.saveState(outState);
        optionsHandler.saveState(outState);
        outState.putBoolean("complete", tutorialComplete);
        outState.putBoolean("show_ad", showAd);
        outState.putString("fragment_tag", selectedFragmentTag);
    }

    public void setTitle(
            final int titleId) {
        // Routes the resource title to the action bar, or does nothing when there is no action
        // bar.
        setActionBarTitle(getString(titleId));
    }
}
