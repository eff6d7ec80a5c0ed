/*
 * Formats temperature, wind and pressure readings as display strings in the units chosen in
 * preferences. The three unit settings are read once in the constructor, so a formatter does not
 * see later changes; WeatherConfigListener uses isWeatherKey to detect them. Unknown unit values
 * make the format methods throw IllegalArgumentException.
 */
package com.dravitro.smartalarm.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravitro.smartalarm.googleplay.paid.R;

public class WeatherFormatter {
	public final String temperatureUnit;
	public final int pressureUnit, windSpeedUnit;

	public WeatherFormatter(SharedPreferences prefs) {
		// The defaults are Fahrenheit, mmHg and m/s when the keys are unset.
		temperatureUnit = prefs.getString("pref_weather_units", "f");
		pressureUnit = prefs.getInt("pressure_unit", 0);
		windSpeedUnit = prefs.getInt("wind_speed_unit", 0);
	}

	public String formatTemperature(Context context, float temp) {
		// Input is in Fahrenheit; matching ignores case, so F and C also work.
		if ("f".equalsIgnoreCase(temperatureUnit)) {
			return context.getString(R.string.weather_temperature_f, temp);
		} else if ("c".equalsIgnoreCase(temperatureUnit)) {
			// The int cast truncates toward zero: 50 gives 10, 33 gives 0, and 0 gives -17 rather
			// than -18.
			final float cDeg = (int) (((temp - 32) * 5.0f) / 9.0f);
			return context.getString(R.string.weather_temperature_c, (int) cDeg);
		} else {
			throw new IllegalArgumentException("Unknown temperatureUnit: "+temperatureUnit);
		}
	}

	public String formatWindSpeed(Context context, float windAmount, float windDirectionAmount) {
		// Direction is resolved first, so a negative or NaN direction throws before the unit is
		// checked.
		final String wind = context.getString(windDirectionResource(windDirectionAmount));

		switch (windSpeedUnit) {
			case 0: //m/s, from the mph the requests ask for (units=imperial)
				// For example, 10 mph becomes 4.4704 m/s.
				return context.getString(R.string.weather_wind_speed_ms, wind, windAmount * 0.44704f);
			default:
				throw new IllegalArgumentException("Unknown windSpeedUnit: " + windSpeedUnit);
		}
	}

	public String formatPressure(Context context, float pressure) {
		// Input is in millibars, which case 3 passes through unchanged, and each result is rounded
		// to whole units; for example, 1013 gives 760 mmHg, 30 inHg or 101 kPa.
		switch (pressureUnit) {
			case 0: //mmHg
				return context.getString(R.string.weather_pressure_mmhg, Math.round(pressure / 1.3332239));
			case 1: //inHg
				return context.getString(R.string.weather_pressure_inhg, Math.round(pressure / 33.8638866667));
			case 2: //kPa
				return context.getString(R.string.weather_pressure_kpa, Math.round(pressure / 10.0f));
			case 3: //mb
				return context.getString(R.string.weather_pressure_mb, Math.round(pressure));
			default:
				throw new IllegalArgumentException("Unknown pressureUnit: "+pressureUnit);
		}
	}

	public static boolean isWeatherKey(String key) {
		// Must list the same keys the constructor reads, or unit changes will not reach listeners.
		return "pref_weather_units".equals(key) || "pressure_unit".equals(key) || "wind_speed_unit".equals(key);
	}

	/**
	 * Sectors are 45 degrees wide and centred on their point, e.g. 20 is N, 30 is NE, and anything
	 * from 337.5 up is N.
	 * Negative or NaN input throws.
	 */
	private static int windDirectionResource(float directionDegrees) {
		final float compassSector = 45;
		// the north sector wraps around 360 degrees
		if (directionDegrees >= (360 - (compassSector / 2)) || (directionDegrees >= 0 && directionDegrees < 0.5f * compassSector)) {
			return R.string.wind_direction_n;
		} else if (directionDegrees >= 0.5f * compassSector && directionDegrees < 1.5f * compassSector) {
			return R.string.wind_direction_ne;
		} else if (directionDegrees >= 1.5f * compassSector && directionDegrees < 2.5f * compassSector) {
			return R.string.wind_direction_e;
		} else if (directionDegrees >= 2.5f * compassSector && directionDegrees < 3.5f * compassSector) {
			return R.string.wind_direction_se;
		} else if (directionDegrees >= 3.5f * compassSector && directionDegrees < 4.5f * compassSector) {
			return R.string.wind_direction_s;
		} else if (directionDegrees >= 4.5f * compassSector && directionDegrees < 5.5f * compassSector) {
			return R.string.wind_direction_sw;
		} else if (directionDegrees >= 5.5f * compassSector && directionDegrees < 6.5f * compassSector) {
			return R.string.wind_direction_w;
		} else if (directionDegrees >= 6.5f * compassSector && directionDegrees < 7.5f * compassSector) {
			return R.string.wind_direction_nw;
		} else {
			throw new IllegalStateException();
		}
	}

}
