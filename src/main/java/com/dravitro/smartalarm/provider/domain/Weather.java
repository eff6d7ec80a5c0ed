/*
 * Holds one weather entry for a date and place: pressure, wind, day and night temperatures,
 * humidity, and a condition given both as an enum and as two strings. It is immutable once built
 * from a joined cursor or a Parcel. It writes itself back to a Parcel in the order the Parcel
 * constructor reads.
 */
package com.dravitro.smartalarm.provider.domain;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.dravitro.smartalarm.c.WeatherCondition;
import com.dravitro.smartalarm.util.CursorHelper;
import com.dravitro.smartalarm.util.ParcelUtils;

public class Weather implements Parcelable {

    public static final Creator<Weather> CREATOR = new WeatherCreator();

    public final Time date;

    public final String city;
    public final String region;

    public final float pressure;
    public final float windSpeed;
    public final float windDirection;

    public final float dayTemperature;
    public final float nightTemperature;

    public final WeatherCondition condition;
    public final String conditionMain;
    public final String conditionDescription;

    public final int humidity;

    public final long id;

    /**
     * Every cursor column carries a weather_ prefix. Numeric columns use getColumnIndexOrThrow and
     * throw if absent, while the strings, the date and the condition go through CursorHelper
     * lookups.
     */
    public Weather(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("weather__id"));
        date = CursorHelper.getTimeByName(cursor, "weather_date");
        city = CursorHelper.getStringByName(cursor, "weather_city");
        region = CursorHelper.getStringByName(cursor, "weather_region");
        pressure = cursor.getFloat(cursor.getColumnIndexOrThrow("weather_pressure"));
        windSpeed = cursor.getFloat(cursor.getColumnIndexOrThrow("weather_wind_speed"));
        windDirection = cursor.getFloat(cursor.getColumnIndexOrThrow("weather_wind_direction"));
        dayTemperature = cursor.getFloat(cursor.getColumnIndexOrThrow("weather_day_temperature"));
        nightTemperature = cursor.getFloat(cursor.getColumnIndexOrThrow("weather_night_temperature"));
        // The enum constants are passed in so the helper can map the stored value back to a
        // WeatherCondition.
        condition = CursorHelper.getEnumByName(cursor, "weather_condition", WeatherCondition.values());
        conditionMain = CursorHelper.getStringByName(cursor, "weather_condition_main");
        conditionDescription = CursorHelper.getStringByName(cursor, "weather_condition_description");
        humidity = cursor.getInt(cursor.getColumnIndexOrThrow("weather_humidity"));
    }

    /**
     * Thirteen values are read in the same order writeToParcel writes them; a mismatch shifts
     * every later float and string.
     */
    public Weather(Parcel in) {
        id = in.readLong();
        date = ParcelUtils.readTime(in);
        city = ParcelUtils.readString(in);
        region = ParcelUtils.readString(in);
        pressure = in.readFloat();
        windSpeed = in.readFloat();
        windDirection = in.readFloat();
        dayTemperature = in.readFloat();
        nightTemperature = in.readFloat();
        condition = ParcelUtils.readEnum(in, WeatherCondition.values());
        conditionMain = ParcelUtils.readString(in);
        conditionDescription = ParcelUtils.readString(in);
        humidity = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        ParcelUtils.writeTime(dest, date);
        ParcelUtils.writeNullableString(dest, city);
        ParcelUtils.writeNullableString(dest, region);
        // The floats are written raw in the constructor's order: pressure, wind speed, wind
        // direction, then day and night temperature.
        dest.writeFloat(pressure);
        dest.writeFloat(windSpeed);
        dest.writeFloat(windDirection);
        dest.writeFloat(dayTemperature);
        dest.writeFloat(nightTemperature);
        ParcelUtils.writeEnum(dest, condition);
        ParcelUtils.writeNullableString(dest, conditionMain);
        ParcelUtils.writeNullableString(dest, conditionDescription);
        dest.writeInt(humidity);
    }
}
