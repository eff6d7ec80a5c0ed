/*
 * Drives the settings screen through a Robolectric HomeActivity and checks that each preference
 * choice changes both its summary and the behaviour that reads it. The first test picks new
 * weather units, snooze length and wake-up window through the preference dialogs. It then gives
 * the same default shared preferences to the weather formatter, the snooze service and the sleep
 * tracker, and reads the resulting alarm time from the shadow AlarmManager. The second test opens
 * the motion test screen and pushes synthetic accelerometer and magnetometer events into the
 * shadow SensorManager. It checks the lit level icons and the played sound, and that leaving the
 * screen removes every sensor listener. Both tests begin with openSettings, which fills the
 * activity field that later steps read.
 */
package com.dravitro.smartalarm.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.dravitro.smartalarm.Screens;
import com.dravitro.smartalarm.app.AlertSnoozeReceiver;
import com.dravitro.smartalarm.app.AlertSnoozeService;
import com.dravitro.smartalarm.c.WeatherFormatter;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.motion.MotionEvent;
import com.dravitro.smartalarm.motion.MotionEventType;
import com.dravitro.smartalarm.motion.SleepTracker;
import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.provider.contract.SleepRecordTable;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.SleepRecord;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.smartalarm.util.TimeFormats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Set only by openSettings and read afterwards for the application context and the fragment
     * manager, so a test must call openSettings before using it.
     */
    private HomeActivity activity;

    /**
     * Starts HomeActivity, leaves the first-start tutorial with a back press, and clicks the
     * settings item. It then lets posted work run before finding the fragment by its "settings"
     * tag.
     */
    private SettingsFragment openSettings() throws Exception {
        activity = Screens.startHome().get();
        activity.onBackPressed(); // the first start's tutorial
        activity.findViewById(R.id.menu_settings).performClick();
        Screens.settle();
        return (SettingsFragment) activity.getFragmentManager().findFragmentByTag("settings");
    }

    /**
     * String.valueOf turns a null summary into the text "null" instead of throwing, so a missing
     * summary fails the assertion rather than this helper.
     */
    private String summary(SettingsFragment settings, String key) {
        return String.valueOf(settings.findPreference(key).getSummary());
    }

    /** Clicks the preference's row, then the entry in its dialog. */
    private void choose(SettingsFragment settings, int row, int entry) {
        // Row indexes count from the top of the preference list; as the assertions show, rows 0, 1
        // and 2 are weather units, snooze duration and wake-up window.
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        entries.performItemClick(entries.getAdapter().getView(entry, null, entries), entry, entry);
        // Dismissing and then idling the main looper runs the preference's change handling before
        // the next choose call opens another dialog.
        ShadowDialog.getLatestDialog().dismiss(); // as its posted dismissal does
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the trigger time of the next alarm held by the shadow AlarmManager. It assumes an
     * alarm is scheduled, because the shadow returns null when none is.
     */
    private long nextAlarmAt(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().triggerAtTime;
    }

    @Test
    public void changedSettingsShowInTheirSummariesAndReachSnoozeWakeUpWindowAndWeather() throws Exception {
        // Fixes the wall clock at 06:31 local time, so the snooze time and the wake-up window
        // check below are computed from a known minute.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2023, 10, 14, 6, 31).getTimeInMillis());
        SettingsFragment settings = openSettings();
        assertEquals("Fahrenheit", summary(settings, "pref_weather_units"));
        assertEquals("10 minutes", summary(settings, "pref_snooze_duration"));
        assertEquals("10 minutes", summary(settings, "pref_wake_up_window"));

        // Entry 1 of the units row, entry 3 of the snooze row and entry 2 of the window row give
        // Celsius, 20 minutes and 30 minutes, as the next three assertions confirm.
        choose(settings, 0, 1);
        choose(settings, 1, 3);
        choose(settings, 2, 2);
        assertEquals("Celsius", summary(settings, "pref_weather_units"));
        assertEquals("20 minutes", summary(settings, "pref_snooze_duration"));
        assertEquals("30 minutes", summary(settings, "pref_wake_up_window"));

        Context app = activity.getApplicationContext();
        // A new formatter over the default preferences sees the Celsius choice just stored. 50.9
        // °F is about 10.5 °C, and the expected text is the Celsius string formatted with 10.
        WeatherFormatter formatter = new WeatherFormatter(PreferenceManager.getDefaultSharedPreferences(app));
        assertEquals(app.getString(R.string.weather_temperature_c, 10), formatter.formatTemperature(app, 50.9f));

        // Relies on alarm 1 existing after the first start; the snooze intent and the sleep record
        // below are both built from it.
        Alarm alarm = AlarmContract.loadAlarm(app.getContentResolver(), 1);
        // Taken before the service runs. With 20 minutes chosen, the snoozed alarm must fire 20 ×
        // 60000 = 1,200,000 ms after this instant.
        long now = TimeFormats.now().toMillis(false);
        Robolectric.buildIntentService(AlertSnoozeService.class, AlertSnoozeReceiver.createIntent(app, alarm))
                .create().handleIntent();
        assertEquals(now + 20 * 60000, nextAlarmAt(app));

        // light sleep at 06:31 is in a 30 minute window before 07:00
        alarm.hour = 7;
        alarm.minutes = 0;
        SleepRecord record = new SleepRecord(alarm, TimeFormats.now());
        // The row is inserted first and its new id copied back, so the record given to the tracker
        // matches a stored row.
        record.id = ContentUris.parseId(app.getContentResolver().insert(SleepRecordTable.contentUri, record.toContentValues()));
        // The record starts now, at 06:31. A light-sleep segment then falls inside the 30-minute
        // window before 07:00, and the expected next alarm is 20000 ms after now.
        new SleepTracker(app, alarm, record).onSegmentDetected(new MotionEvent(MotionEventType.SLEEP_PHASE_LIGHT));
        assertEquals(now + 20000, nextAlarmAt(app));
    }

    @Test
    public void theMotionTestLightsTheLevelOfTheSensorInputAndPlaysItsSound() throws Exception {
        SettingsFragment settings = openSettings();
        // The sensor manager comes from Screens.recordService, the context the motion test's
        // listeners are expected on. Both sensors are added before the click, so they exist when
        // the screen registers.
        ShadowSensorManager sensors = shadowOf((SensorManager) Screens.recordService.getSystemService(Context.SENSOR_SERVICE));
        Sensor a = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor m = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(a);
        sensors.addSensor(m);
        settings.getView().findViewById(R.id.action_test).performClick();
        Screens.settle();
        MotionTestFragment test = (MotionTestFragment) activity.getFragmentManager().findFragmentByTag("settings_test");
        // The fragment's private soundPool is read by reflection so that its shadow can report
        // which raw resources were played.
        SoundPool sounds = ReflectionHelpers.getField(test, "soundPool");
        int[] icons = {R.id.ic_test_1, R.id.ic_test_2, R.id.ic_test_3, R.id.ic_test_4, R.id.ic_test_5};

        // Both events are reused. The accelerometer event's values array is rewritten before every
        // send, and the magnetic reading stays fixed.
        SensorEvent accel = SensorEventBuilder.newBuilder().setSensor(a).setValues(new float[3]).build();
        SensorEvent magnetic = SensorEventBuilder.newBuilder().setSensor(m).setValues(new float[]{0f, 22f, -40f}).build();
        float[] tilts = {0.15f, 1f, 0.01f}; // levels 3, 5 and 1 for batches of 16 events
        int[] levels = {3, 5, 1};
        for (int t = 0; t < tilts.length; t++) {
            // Each batch sends 64 events. Every fourth is the magnetic reading, so 16 are magnetic
            // and 48 are accelerometer readings.
            for (int i = 0; i < 16 * 4; i++) {
                if (i % 4 == 0) {
                    sensors.sendSensorEventToListeners(magnetic, m);
                } else {
                    // The tilt angle follows a sine with a period of 16 events and an amplitude of
                    // tilts[t] radians. Gravity of 9.81 is split between the y and z axes, so only
                    // the direction changes. At i = 2 of the first batch the angle is about 0.106
                    // rad, giving y ≈ 1.04 and z ≈ 9.75; the peaks at i = 4 and 12 fall on
                    // magnetic sends.
                    double tilt = tilts[t] * Math.sin(Math.PI * i / 8);
                    accel.values[1] = (float) (9.81 * Math.sin(tilt));
                    accel.values[2] = (float) (9.81 * Math.cos(tilt));
                    sensors.sendSensorEventToListeners(accel, a);
                }
            }
            Screens.settle();
            // Icons before the expected level use the active drawable and the rest the normal one;
            // level 3 lights the first three of the five.
            for (int icon = 0; icon < icons.length; icon++) {
                ImageView view = (ImageView) test.getView().findViewById(icons[icon]);
                assertEquals(icon < levels[t] ? R.drawable.ic_test_active : R.drawable.ic_test_norm,
                        shadowOf(view.getDrawable()).getCreatedFromResId());
            }
            // Indexed by level. Only levels 1, 3 and 5 occur here, so the zeros at positions 0, 2
            // and 4 are never looked up.
            int sound = new int[]{0, R.raw.motion_level_1, 0, R.raw.motion_level_3, 0, R.raw.motion_level_5}[levels[t]];
            assertTrue(shadowOf(sounds).wasResourcePlayed(sound));
        }

        // Leaving the motion test screen must unregister the listeners for both sensors, which the
        // empty list checks.
        activity.onBackPressed();
        Screens.settle();
        assertTrue(sensors.getListeners().isEmpty());
    }
}
