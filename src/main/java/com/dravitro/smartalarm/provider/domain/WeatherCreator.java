/*
 * Rebuilds Weather objects from a Parcel for Android's Parcelable mechanism; both interface
 * methods delegate to public helpers that call the Weather parcel constructor or allocate an empty
 * array.
 */
package com.dravitro.smartalarm.provider.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class WeatherCreator implements Parcelable.Creator<Weather> {
	
	@Override
	public Weather createFromParcel(Parcel parcel) {
		return readWeather(parcel);
	}
	
	@Override
	public Weather[] newArray(int count) {
		return newWeatherArray(count);
	}
	
	public Weather readWeather(Parcel parcel) {
		return new Weather(parcel);
	}

	public Weather[] newWeatherArray(int count) {
		return new Weather[count];
	}
	
}
