package com.dravitro.smartalarm.c;

/**
 * Declares two constants that tell current conditions from a forecast; they carry no behaviour.
 */
public enum WeatherType {
	CURRENT,
	FORECAST
}
