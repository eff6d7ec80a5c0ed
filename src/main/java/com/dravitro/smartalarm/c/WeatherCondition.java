/*
 * Groups a weather service condition id by its hundreds digit and gives each group an icon
 * drawable.
 */
package com.dravitro.smartalarm.c;

import com.dravitro.smartalarm.googleplay.paid.R;

/**
 * Groups of the weather service's condition ids. Stored as its ordinal.
 */
public enum WeatherCondition {
	THUNDERSTORM(R.drawable.weather_thunderstorm),
	DRIZZLE(R.drawable.weather_drizzle),
	RAIN(R.drawable.weather_rain),
	SNOW(R.drawable.weather_snow),
	ATMOSPHERE(R.drawable.weather_atmosphere),
	CLEAR(R.drawable.weather_clear),
	CLOUDS(R.drawable.weather_clouds);

	private final int iconId;

	WeatherCondition(int iconId) {
		this.iconId = iconId;
	}

	public int getIconId() {
		return iconId;
	}

	/**
	 * 2xx thunderstorm, 3xx drizzle, 5xx rain, 6xx snow, 7xx mist, smoke, fog and the like,
	 * 800 clear sky, 801-804 clouds; any other id gives null.
	 */
	public static WeatherCondition fromId(int id) {
		// Integer division keeps the hundreds: 801 / 100 is 8, and 801 is not 800 but is at most
		// 804, so it gives CLOUDS. 805 and 900 give null, and so does -250, since -250 / 100 is
		// -2.
		switch (id / 100) {
			case 2:
				return THUNDERSTORM;
			case 3:
				return DRIZZLE;
			case 5:
				return RAIN;
			case 6:
				return SNOW;
			case 7:
				return ATMOSPHERE;
			case 8:
				return id == 800 ? CLEAR : (id <= 804 ? CLOUDS : null);
			default:
				return null;
		}
	}
}
