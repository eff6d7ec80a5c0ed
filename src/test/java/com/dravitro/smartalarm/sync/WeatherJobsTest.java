/*
 * Runs the app's weather sync and weather list under Robolectric against a local WeatherServer.
 * Each test writes that server's base URL into default preferences, then checks results against
 * JSON fetched from the same server, so no expected value is hard coded. Most tests go
 * watchScreen, then sync, then weatherList. A last-known network location and an enabled alarm 1
 * bring up the watch screen, sync() runs SyncAdapter with the recorded request's extras, and
 * tapping the weather view opens the list. Longitudes from lonAt fix the local solar hour, which
 * decides whether today's row is listed.
 */
package com.dravitro.smartalarm.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.smartalarm.Screens;
import com.dravitro.smartalarm.c.AlarmStatus;
import com.dravitro.smartalarm.c.WeatherCondition;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.provider.contract.WeatherTable;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.Weather;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.smartalarm.util.TimeFormats;
import com.dravitro.weatherserver.WeatherServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The weather jobs against the stand-in server on 127.0.0.1, at positions of the tests' own. */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest {
    /**
     * Used both to look up the recorded sync request and to run it, since the shadow resolver
     * keeps sync status per account and authority.
     */
    private static final String AUTHORITY = "com.dravitro.smartalarm.googleplay.paid";

    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, stopped in stopServer; its URL is stored under
        // weather_server_url before any activity starts.
        server = new WeatherServer(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("weather_server_url", server.getBaseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A longitude where the solar time is now the given hour. */
    private static double lonAt(int hour) {
        // Milliseconds since midnight UTC as fractional hours, e.g. 10.5 at 10:30 UTC.
        double utcHours = System.currentTimeMillis() % 86400000L / 3600000.0;
        // Each hour of offset is 15 degrees. Adding 540 (360 + 180) keeps the operand positive for
        // Java's %, which keeps the dividend's sign, and subtracting 180 maps the result into
        // -180..180. Example: hour 6 at 10.0 UTC gives (-4 * 15 + 540) % 360 - 180 = 480 % 360 -
        // 180 = -60, and 10 + (-60 / 15) = 6.
        return ((hour - utcHours) * 15 + 540) % 360 - 180;
    }

    /** The device was last at lat/lon; alarm 1 is enabled, so HomeActivity opens the watch screen. */
    private HomeActivity watchScreen(double lat, double lon) throws Exception {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The shadow LocationManager returns this fix as the network provider's last known
        // location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        // Alarm 1 is copied and set to ENABLED, and only the values that differ from the loaded
        // copy are written back through its URI.
        Alarm before = AlarmContract.loadAlarm(app.getContentResolver(), 1);
        Alarm enabled = new Alarm(before);
        enabled.state = AlarmStatus.ENABLED;
        app.getContentResolver().update(enabled.getUri(), enabled.getChangedValues(before), null, null);
        HomeActivity activity = Screens.startHome().get();
        // Fails early if the enabled alarm did not route HomeActivity to the watch screen.
        assertEquals("watch", screen(activity).getTag());
        return activity;
    }

    /**
     * The current screen is whichever fragment occupies content_frame; the tests compare its tag.
     */
    private static android.app.Fragment screen(HomeActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The host runs the sync the app asked for. */
    private SyncResult sync() throws Exception {
        SyncResult result = new SyncResult();
        // Runs the adapter synchronously on the test thread, with the extras of the request the
        // shadow resolver recorded; the counts land in result.stats.
        new SyncAdapter(app, false, false).onPerformSync(GenericAccountService.getSyncAccount(),
                ShadowContentResolver.getStatus(GenericAccountService.getSyncAccount(), AUTHORITY).syncExtras,
                AUTHORITY, null, result);
        Screens.settle();
        return result;
    }

    private JsonObject fetch(String path, double lat, double lon) throws Exception {
        // units=imperial asks for °F and mph, the units the assertions convert from. The same lat
        // and lon as the device's location make the server answer for the place the app synced.
        URL url = new URL(server.getBaseUrl() + "/" + path + "?lat=" + lat + "&lon=" + lon + "&units=imperial");
        return JsonParser.parseReader(new InputStreamReader(url.openStream())).getAsJsonObject();
    }

    private static ListView weatherList(HomeActivity activity) throws Exception {
        // Clicks the weather view and checks that the weather screen replaced the watch screen
        // before returning its list.
        activity.findViewById(R.id.weather).performClick();
        Screens.settle();
        assertEquals("weather", screen(activity).getTag());
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate and bind a fresh row, whichever rows the
        // ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** Row 0 shows the given forecast day with the today layout, in °F. */
    private void assertToday(View row, JsonObject city, JsonObject day) {
        JsonObject condition = day.getAsJsonArray("weather").get(0).getAsJsonObject();
        assertEquals(city.get("name").getAsString(), text(row, R.id.weather_city));
        assertEquals(city.get("country").getAsString(), text(row, R.id.weather_region));
        // Pressure is divided by 1.3332239 hPa per mmHg and rounded, e.g. 1013 gives 759.8, shown
        // as 760.
        assertEquals(app.getString(R.string.weather_pressure_mmhg, Math.round(day.get("pressure").getAsFloat() / 1.3332239)),
                text(row, R.id.weather_pressure));
        // Wind in mph times 0.44704 gives m/s with one decimal, e.g. 10 mph gives 4.5. Only this
        // suffix of the text is checked.
        assertTrue(text(row, R.id.weather_wind).endsWith(String.format(" %.1f m/s", day.get("speed").getAsFloat() * 0.44704f)));
        assertEquals(app.getString(R.string.weather_temperature_f, day.getAsJsonObject("temp").get("day").getAsFloat()),
                text(row, R.id.weather_temperature_day));
        assertEquals(app.getString(R.string.weather_humidity, day.get("humidity").getAsInt()), text(row, R.id.weather_humidity));
        assertEquals(condition.get("main").getAsString(), text(row, R.id.weather_condition_title));
        // The icon is compared by the resource id the drawable was created from.
        assertEquals(WeatherCondition.fromId(condition.get("id").getAsInt()).getIconId(),
                shadowOf(((ImageView) row.findViewById(R.id.weather_condition_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void watchScreenAsksForASyncOfItsPlaceWhichWritesTheServersCurrentAndForecastRows() throws Exception {
        // Captured before the sync so the later assertSame can show that the sync left the
        // process-wide default handler in place.
        Thread.UncaughtExceptionHandler crashes = Thread.getDefaultUncaughtExceptionHandler();
        watchScreen(55.75, 37.62);
        assertEquals(1, sync().stats.numUpdates);
        assertSame(crashes, Thread.getDefaultUncaughtExceptionHandler()); // the app's other threads still crash

        JsonObject current = fetch("weather", 55.75, 37.62);
        JsonObject forecast = fetch("forecast/daily", 55.75, 37.62);
        JsonArray days = forecast.getAsJsonArray("list");
        // Ordering by type, then date, puts the current row (type 0) first and the forecast rows
        // (type 1) after it in day order.
        Cursor c = app.getContentResolver().query(WeatherTable.contentUri, WeatherTable.projection, null, null,
                "weather.type ASC, weather.date ASC");
        // One current-weather row plus seven daily rows.
        assertEquals(1 + 7, c.getCount());
        c.moveToFirst();
        Weather now = new Weather(c);
        assertEquals(0, c.getInt(c.getColumnIndexOrThrow(WeatherTable.Columns.TYPE)));
        assertEquals(current.get("name").getAsString(), now.city);
        assertEquals(current.getAsJsonObject("main").get("temp").getAsFloat(), now.dayTemperature, 0);
        assertEquals(current.getAsJsonObject("wind").get("deg").getAsFloat(), now.windDirection, 0);
        for (int i = 0; i < 7; i++) {
            c.moveToNext();
            Weather w = new Weather(c);
            JsonObject day = days.get(i).getAsJsonObject();
            JsonObject condition = day.getAsJsonArray("weather").get(0).getAsJsonObject();
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow(WeatherTable.Columns.TYPE)));
            // The server's dt is in seconds, and the stored date is compared in milliseconds.
            assertEquals(day.get("dt").getAsLong() * 1000, w.date.toMillis(false));
            assertEquals(forecast.getAsJsonObject("city").get("country").getAsString(), w.region);
            assertEquals(day.getAsJsonObject("temp").get("night").getAsFloat(), w.nightTemperature, 0);
            assertEquals(day.get("speed").getAsFloat(), w.windSpeed, 0);
            assertEquals(day.get("humidity").getAsInt(), w.humidity);
            assertEquals(WeatherCondition.fromId(condition.get("id").getAsInt()), w.condition);
            assertEquals(condition.get("description").getAsString(), w.conditionDescription);
        }
        c.close();
    }

    @Test
    public void weatherTapListsTodayThenTheFollowingDaysAsTheServerComputedThem() throws Exception {
        double lat = -33.87, lon = lonAt(6); // early morning there: today's noon is ahead
        ListView list = weatherList(watchScreenSynced(lat, lon));
        JsonObject forecast = fetch("forecast/daily", lat, lon);
        JsonArray days = forecast.getAsJsonArray("list");

        // Row i shows forecast day i. Row 0 uses the today layout; the rest show weekday and night
        // temperature.
        assertEquals(7, list.getAdapter().getCount());
        assertToday(row(list, 0), forecast.getAsJsonObject("city"), days.get(0).getAsJsonObject());
        for (int i = 1; i < 7; i++) {
            JsonObject day = days.get(i).getAsJsonObject();
            Time date = new Time();
            date.set(day.get("dt").getAsLong() * 1000);
            View row = row(list, i);
            // Time.weekDay runs 0 to 6 and indexes WEEKDAY_NAMES directly; the default zone
            // decides which day a timestamp falls on.
            assertEquals(app.getString(TimeFormats.WEEKDAY_NAMES[date.weekDay]), text(row, R.id.weather_weekday));
            assertEquals(app.getString(R.string.weather_temperature_f, day.getAsJsonObject("temp").get("night").getAsFloat()),
                    text(row, R.id.weather_temperature_night));
        }
    }

    @Test
    public void theListsMidnightRefreshSchedulesTheNextAtTheFollowingMidnightAlsoWhenTheClocksChange() {
        // The default zone is saved and restored in finally, since TimeZone.setDefault changes it
        // for everything else in this JVM.
        TimeZone zone = TimeZone.getDefault();
        TimeZone berlin = TimeZone.getTimeZone("Europe/Berlin");
        TimeZone.setDefault(berlin);
        try {
            // Each entry is year, zero-based month, day. On a day that is not 24 hours long,
            // adding a fixed 86400000 ms to midnight would miss the next midnight by an hour.
            for (int[] day : new int[][] {{2026, 2, 29}, {2026, 9, 25}}) {
                GregorianCalendar at = new GregorianCalendar(berlin);
                at.set(day[0], day[1], day[2], 0, 0, 0);
                SystemClock.setCurrentTimeMillis(at.getTimeInMillis());
                // The calendar normalizes day + 1, so the expected value is the next local
                // midnight however long the day is.
                at.set(day[0], day[1], day[2] + 1, 0, 0, 0);
                // set() keeps the milliseconds of the moment the calendar was created, so both
                // sides are compared in whole seconds.
                assertEquals(at.getTimeInMillis() / 1000, TimeFormats.startOfTomorrow().toMillis(false) / 1000);
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private HomeActivity watchScreenSynced(double lat, double lon) throws Exception {
        // Syncs after the watch screen has asked for it, so the weather list has rows to show.
        HomeActivity activity = watchScreen(lat, lon);
        sync();
        return activity;
    }

    private String celsius(JsonObject day, String key) {
        float f = day.getAsJsonObject("temp").get(key).getAsFloat();
        // Fahrenheit to Celsius, truncated toward zero by the int cast. For example 50 gives 10,
        // 33 gives 0.55 and so 0, and 20 gives -6.67 and so -6.
        return app.getString(R.string.weather_temperature_c, (int) (((f - 32) * 5.0f) / 9.0f));
    }

    @Test
    public void weatherUnitsChosenInSettingsShowOnTheWeatherList() throws Exception {
        // lonAt(8) means morning there, so rows 0 and 1 are forecast days 0 and 1.
        double lat = 40.71, lon = lonAt(8);
        HomeActivity activity = watchScreenSynced(lat, lon);
        activity.findViewById(R.id.menu_settings).performClick();
        Screens.settle();
        assertEquals("settings", screen(activity).getTag());
        ListView prefs = (ListView) activity.findViewById(android.R.id.list);
        // Clicking the first preference row, the weather units choice, opens a list dialog.
        prefs.performItemClick(prefs.getChildAt(0), 0, 0); // pref_weather_units
        Screens.settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Celsius
        Screens.settle();

        // A new HomeActivity opens the watch screen again because alarm 1 is still enabled, and
        // its list is read in the new units.
        ListView list = weatherList(Screens.startHome().get());
        JsonArray days = fetch("forecast/daily", lat, lon).getAsJsonArray("list");
        assertEquals(celsius(days.get(0).getAsJsonObject(), "day"), text(row(list, 0), R.id.weather_temperature_day));
        assertEquals(celsius(days.get(1).getAsJsonObject(), "night"), text(row(list, 1), R.id.weather_temperature_night));
    }

    @Test
    public void listLeavesOutTodayOnceItsNoonHasPassedAndRebindsWhenTheUnitsChangeWhileOpen() throws Exception {
        double lat = 48.85, lon = lonAt(18); // evening there: today's noon has passed
        ListView list = weatherList(watchScreenSynced(lat, lon));
        JsonObject forecast = fetch("forecast/daily", lat, lon);
        JsonArray days = forecast.getAsJsonArray("list");
        // Today is dropped, so row 0 shows forecast day 1 with the today layout.
        assertEquals(6, list.getAdapter().getCount());
        assertToday(row(list, 0), forecast.getAsJsonObject("city"), days.get(1).getAsJsonObject());

        // Written directly while the list is open. Row 0, rebuilt from the same adapter, must now
        // show °C.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_weather_units", "c").commit();
        Screens.settle();
        assertEquals(celsius(days.get(1).getAsJsonObject(), "day"), text(row(list, 0), R.id.weather_temperature_day));
    }
}
