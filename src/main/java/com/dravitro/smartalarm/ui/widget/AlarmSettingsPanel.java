/*
 * Drives a right-side drawer of alarm settings with one section for the wake-up phase and one for
 * the chill-out phase. setAlarm starts background lookups of each phase's music track through the
 * content resolver. onQueryComplete caches the loaded MusicTrack, and updateViews redraws the rows
 * from those cached tracks and the alarm's volume and duration. A null track shows the silent
 * label and hides that phase's other rows. The enabled flag controls both the drawer lock mode and
 * the visibility of the chill-out menu item, and saveState keeps it across recreation. Row clicks
 * reach the AlarmSettingsListener only while an alarm is set.
 */
package com.dravitro.smartalarm.ui.widget;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.contract.MusicTrackTable;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.MusicTrack;
import com.dravitro.smartalarm.util.FontUtils;
import com.dravitro.smartalarm.util.TimeFormats;

/**
 * Query tokens 0 and 1 tag the wake-up and chill-out track lookups, and onQueryComplete dispatches
 * on those same values.
 */
public class AlarmSettingsPanel extends AsyncQueryHandler implements View.OnClickListener {

    private final Context context;
    private final DrawerLayoutWrapper drawerLayout;
    private final AlarmSettingsListener listener;

    private final TextView wakeupMusicTrackValue;
    private final View wakeupVolumeView;
    private final TextView wakeupVolumeValue;

    private final TextView chilloutMusicTrackValue;
    private final View chilloutDurationView;
    private final TextView chilloutDurationValue;
    private final View chilloutVolumeView;
    private final TextView chilloutVolumeValue;

    private Alarm alarm;
    /**
     * Cached tracks are compared by id with the alarm so an unchanged track is not queried again;
     * null means the phase is shown as silent.
     */
    private MusicTrack wakeupTrack;
    private MusicTrack chilloutTrack;

    /**
     * Starts true and is overwritten by the saved value when the activity is recreated.
     */
    private boolean enabled = true;
    private MenuItem chilloutMenuItem;

    public AlarmSettingsPanel(Activity activity, Bundle savedInstanceState, AlarmSettingsListener listener) {
        // AsyncQueryHandler runs queries on a worker thread and delivers onQueryComplete on the
        // thread that created this handler.
        super(activity.getContentResolver());
        context = activity;
        this.listener = listener;

        drawerLayout = (DrawerLayoutWrapper) activity.findViewById(R.id.drawer_root);

        wakeupMusicTrackValue = (TextView) activity.findViewById(R.id.alarm_wakeup_music_track_value);
        wakeupVolumeView = activity.findViewById(R.id.alarm_wakeup_volume);
        wakeupVolumeValue = (TextView) activity.findViewById(R.id.alarm_wakeup_volume_value);

        chilloutMusicTrackValue = (TextView) activity.findViewById(R.id.alarm_chillout_music_track_value);
        chilloutDurationView = activity.findViewById(R.id.alarm_chillout_duration);
        chilloutDurationValue = (TextView) activity.findViewById(R.id.alarm_chillout_duration_value);
        chilloutVolumeView = activity.findViewById(R.id.alarm_chillout_volume);
        chilloutVolumeValue = (TextView) activity.findViewById(R.id.alarm_chillout_volume_value);

        activity.findViewById(R.id.alarm_wakeup_music_track).setOnClickListener(this);
        wakeupVolumeView.setOnClickListener(this);
        activity.findViewById(R.id.alarm_chillout_music_track).setOnClickListener(this);
        chilloutDurationView.setOnClickListener(this);
        chilloutVolumeView.setOnClickListener(this);

        FontUtils.applyTypeface((TextView) activity.findViewById(R.id.tab_menu_wakeup), Typeface.NORMAL);
        FontUtils.applyTypeface((TextView) activity.findViewById(R.id.alarm_wakeup_music_track_title), Typeface.NORMAL);
        FontUtils.applyTypeface(wakeupMusicTrackValue, Typeface.NORMAL);
        FontUtils.applyTypeface((TextView) activity.findViewById(R.id.alarm_wakeup_volume_title), Typeface.NORMAL);
        FontUtils.applyTypeface(wakeupVolumeValue, Typeface.NORMAL);

        FontUtils.applyTypeface((TextView) activity.findViewById(R.id.tab_menu_chillout), Typeface.NORMAL);
        FontUtils.applyTypeface((TextView) activity.findViewById(R.id.alarm_chillout_music_track_title), Typeface.NORMAL);
        FontUtils.applyTypeface(chilloutMusicTrackValue, Typeface.NORMAL);
        FontUtils.applyTypeface((TextView) activity.findViewById(R.id.alarm_chillout_duration_title), Typeface.NORMAL);
        FontUtils.applyTypeface(chilloutDurationValue, Typeface.NORMAL);
        FontUtils.applyTypeface((TextView) activity.findViewById(R.id.alarm_chillout_volume_title), Typeface.NORMAL);
        FontUtils.applyTypeface(chilloutVolumeValue, Typeface.NORMAL);

        drawerLayout.setDrawerToggle(new DrawerStateListener(this), Gravity.RIGHT);

        if (savedInstanceState != null) {
            // The key must match the one written by saveState.
            enabled = savedInstanceState.getBoolean("enabled");
        }
        // No alarm is set yet, so both tracks are null and only the silent branches run, which
        // never read alarm.
        updateViews();
    }

    /**
     * Scales a stream volume step to a percentage of the stream's maximum; for example, a maximum
     * of 7 and step 5 give 100 / 7 * 5 = 71.4, truncated to 71.
     */
    private int computeVolumePercent(int streamType, int step, float percentFactor) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(streamType);
        return (int) (percentFactor / maxVolume * step);
    }

    private void refreshQueries() {
        queryWakeupTrack();
        queryChilloutTrack();
    }

    /**
     * A missing alarm or a null track uri clears the cache at once, and setAlarm's following
     * updateViews shows silent. Otherwise a query starts only when the cached track is absent or
     * has a different id; until it returns, the previous track stays shown.
     */
    private void queryWakeupTrack() {
        if (alarm == null) {
            wakeupTrack = null;
        } else if (alarm.wakeUp.musicTrackUri == null) {
            wakeupTrack = null;
        } else if ((wakeupTrack == null) || (wakeupTrack.id != alarm.wakeUp.musicTrackId)) {
            startQuery(0, null, MusicTrackTable.uriForId(alarm.wakeUp.musicTrackId), MusicTrackTable.projection, null,
                    null, null);
        }
    }

    private void queryChilloutTrack() {
        if (alarm == null) {
            chilloutTrack = null;
        } else if (alarm.chillOut.musicTrackUri == null) {
            chilloutTrack = null;
        } else if ((chilloutTrack == null) || (chilloutTrack.id != alarm.chillOut.musicTrackId)) {
            startQuery(1, null, MusicTrackTable.uriForId(alarm.chillOut.musicTrackId), MusicTrackTable.projection, null,
                    null, null);
        }
    }

    @Override
    protected void onQueryComplete(int type, Object cookie, Cursor cursor) {
        Log.d(null, DatabaseUtils.dumpCursorToString(cursor));
        if (cursor != null) {
            try {
                // A result that arrives after the alarm was cleared, or with no row, is dropped.
                if (alarm != null && cursor.moveToFirst()) {
                    // Any token other than 0 or 1 throws, and the finally block still closes the
                    // cursor.
                    switch (type) {
                        case 0:
                            wakeupTrack = new MusicTrack(cursor);
                            break;
                        case 1:
                            chilloutTrack = new MusicTrack(cursor);
                            break;
                        default:
                            throw new IllegalStateException();
                    }
                    updateViews();
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Reads alarm only inside the non-null-track branches, which holds because tracks are stored
     * only while an alarm is set.
     */
    private void updateViews() {
        if (wakeupTrack == null) {
            wakeupMusicTrackValue.setText(context.getString(R.string.silent));
            wakeupVolumeView.setVisibility(View.GONE);
        } else {
            wakeupMusicTrackValue.setText(wakeupTrack.getTitle(context));
            wakeupVolumeView.setVisibility(View.VISIBLE);
            wakeupVolumeValue.setText(context.getString(R.string.alarm_volume_percentage,
                    computeVolumePercent(AudioManager.STREAM_ALARM, alarm.wakeUp.volume, 100)));
        }

        if (chilloutTrack == null) {
            chilloutMusicTrackValue.setText(context.getString(R.string.silent));
            chilloutDurationView.setVisibility(View.GONE);
            chilloutVolumeView.setVisibility(View.GONE);
        } else {
            chilloutMusicTrackValue.setText(chilloutTrack.getTitle(context));

            chilloutDurationView.setVisibility(View.VISIBLE);
            chilloutDurationValue.setText(
                    TimeFormats.formatColoredElapsedTime(context, 60 * alarm.chillOut.duration));
            chilloutVolumeView.setVisibility(View.VISIBLE);
            chilloutVolumeValue.setText(context.getString(R.string.alarm_volume_percentage,
                    computeVolumePercent(AudioManager.STREAM_MUSIC, alarm.chillOut.volume, 100)));
        }
    }

    public void saveState(Bundle bundle) {
        bundle.putBoolean("enabled", enabled);
    }

    /**
     * Keeps the menu item so that later setEnabled calls can toggle it; if the menu lacks the
     * item, visibility updates are skipped.
     */
    public void bindMenu(Menu optionsMenu) {
        chilloutMenuItem = optionsMenu.findItem(R.id.action_alarm_wake_up_chill_out);
        if (chilloutMenuItem != null) {
            chilloutMenuItem.setVisible(enabled);
        }
    }

    /**
     * Compares by reference, so passing the current instance again does nothing, and in-place
     * edits are neither re-queried nor redrawn. A null alarm disables the panel, while a non-null
     * alarm leaves enabled unchanged.
     */
    public void setAlarm(Alarm alarm) {
        if (this.alarm != alarm) {
            this.alarm = alarm;

            if (alarm == null) {
                setEnabled(false);
            } else {
                refreshQueries();
                // Redraws right away for tracks that were just cleared; queried tracks redraw
                // again when their results arrive.
                updateViews();
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // When disabled, the drawer is locked closed so it cannot be swiped open.
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayoutWrapper.LOCK_MODE_UNLOCKED : DrawerLayoutWrapper.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        Log.d(null, "setEnabled() menuItem: " + chilloutMenuItem);
        if (chilloutMenuItem != null) {
            chilloutMenuItem.setVisible(enabled);
            Log.d(null, "setEnabled() enabled: " + enabled + " isVisible: " + chilloutMenuItem.isVisible());
        }
    }

    /**
     * Returns true only for the chill-out action, and only that action opens or closes the drawer,
     * so other menu items fall through to the caller.
     */
    public boolean toggleDrawer(MenuItem menuItem) {
        boolean result = false;
        if (menuItem != null && menuItem.getItemId() == R.id.action_alarm_wake_up_chill_out) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                drawerLayout.onBeforeOpen();
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored without an alarm. The drawer closes only when a listener exists, and
        // ids not listed below do nothing.
        if (alarm != null) {
            switch (view.getId()) {
                case R.id.alarm_wakeup_music_track:
                    if (listener != null) {
                        listener.onMusicTrackSelected(alarm, 0);
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                    break;
                case R.id.alarm_wakeup_volume:
                    if (listener != null) {
                        listener.onVolumeSelected(alarm, 0);
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                    break;
                case R.id.alarm_chillout_music_track:
                    if (listener != null) {
                        listener.onMusicTrackSelected(alarm, 1);
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                    break;
                case R.id.alarm_chillout_duration:
                    if (listener != null) {
                        listener.onDurationSelected(alarm, 1);
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                    break;
                case R.id.alarm_chillout_volume:
                    if (listener != null) {
                        listener.onVolumeSelected(alarm, 1);
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                    break;
            }
        }
    }
}
