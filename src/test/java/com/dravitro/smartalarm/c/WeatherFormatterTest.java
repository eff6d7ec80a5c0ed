/*
 * Checks WeatherFormatter's unit conversions and WeatherCondition's grouping of condition ids.
 * formatter writes the temperature unit and the pressure-unit index to the default preferences and
 * builds a WeatherFormatter on them, so each check sees exactly the settings it just stored.
 * Inputs are given in Fahrenheit, hectopascals, mph and degrees, and the asserts show how each is
 * turned into text.
 */
package com.dravitro.smartalarm.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the weather list rests on: units, wind direction and the condition groups. */
@RunWith(RobolectricTestRunner.class)
public class WeatherFormatterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private WeatherFormatter formatter(String units, int pressureUnit) {
        prefs.edit().putString("pref_weather_units", units).putInt("pressure_unit", pressureUnit).commit();
        return new WeatherFormatter(prefs);
    }

    /**
     * Passes only if IllegalArgumentException is thrown: the three asserts must hold first, as a
     * failing one throws AssertionError instead, and the unit "k" is the call expected to throw.
     * "C" and "c" both select Celsius.
     */
    @Test(expected = IllegalArgumentException.class)
    public void temperaturesArriveInFahrenheitAndCelsiusIsTruncated() {
        assertEquals("50°F", formatter("f", 0).formatTemperature(app, 50.4f));
        // (50.9 − 32) × 5/9 = 10.5, shown as 10; 30 °F is −1.1, shown as −1, so the fraction is
        // cut toward zero.
        assertEquals("10°C", formatter("C", 0).formatTemperature(app, 50.9f));
        assertEquals("-1°C", formatter("c", 0).formatTemperature(app, 30f));
        formatter("k", 0).formatTemperature(app, 30f);
    }

    @Test
    public void pressureArrivesInHectopascals() {
        // 1013 hPa in each pressure unit by index 0 to 3; 759.8 mmHg and 29.9 inHg show as 760 and
        // 30, so values are rounded to whole numbers.
        String[] shown = {"760 mmHg", "30 inHg", "101 kPa", "1013 mb"};
        for (int unit = 0; unit < shown.length; unit++) {
            assertEquals(shown[unit], formatter("f", unit).formatPressure(app, 1013f));
        }
    }

    @Test
    public void windArrivesInMphAndShowsInMetresPerSecondUnderItsCompassPoint() {
        WeatherFormatter formatter = formatter("f", 0);
        // 10 mph is 4.47 m/s, shown with one decimal as 4.5.
        assertEquals("N 4.5 m/s", formatter.formatWindSpeed(app, 10f, 0f));
        String[] points = {"N", "NE", "E", "SE", "S", "SW", "W", "NW", "N"};
        for (int i = 0; i < points.length; i++) {
            // Every multiple of 45° from 0 to 315 gives its point; the ninth angle is capped at
            // 359 to stay below a full turn, and it still reads N.
            assertEquals(points[i] + " 0.0 m/s", formatter.formatWindSpeed(app, 0f, Math.min(i * 45f, 359f)));
        }
        // each sector is centred on its point
        assertEquals("NE 0.0 m/s", formatter.formatWindSpeed(app, 0f, 30f));
        // 340° is 20° from north, inside N's sector of 22.5° either side; 30° is 15° from NE,
        // inside NE's.
        assertEquals("N 0.0 m/s", formatter.formatWindSpeed(app, 0f, 340f));
    }

    @Test
    public void conditionIdsMapToTheirGroupsAndUnknownIdsToNone() {
        // The first and last id of each tested range, so both range ends are checked for every
        // group.
        int[] ids = {200, 232, 300, 321, 500, 531, 600, 622, 701, 781, 800, 801, 804};
        WeatherCondition[] groups = {WeatherCondition.THUNDERSTORM, WeatherCondition.THUNDERSTORM,
                WeatherCondition.DRIZZLE, WeatherCondition.DRIZZLE, WeatherCondition.RAIN, WeatherCondition.RAIN,
                WeatherCondition.SNOW, WeatherCondition.SNOW, WeatherCondition.ATMOSPHERE,
                WeatherCondition.ATMOSPHERE, WeatherCondition.CLEAR, WeatherCondition.CLOUDS, WeatherCondition.CLOUDS};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(groups[i], WeatherCondition.fromId(ids[i]));
        }
        // Ids outside those ranges, including 805 right after the clouds range, give null rather
        // than a default group.
        for (int id : new int[]{-1, 100, 400, 805, 900, 951}) {
            assertNull(WeatherCondition.fromId(id));
        }
    }
}
