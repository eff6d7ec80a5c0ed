/*
 * Fetches current conditions for one location and turns the JSON reply into content-provider
 * operations for the weather table. After execute succeeds, the public operations list holds a
 * delete of every current-type row followed by one insert of the new row, ready for the caller to
 * apply as a batch. parse walks the top-level object and hands the nested objects to the small
 * parse helpers, which all write into one shared ContentValues.
 */
package com.dravitro.smartalarm.net.sync;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.stream.JsonReader;
import com.dravitro.smartalarm.c.SimpleLocation;
import com.dravitro.smartalarm.c.WeatherCondition;
import com.dravitro.smartalarm.c.WeatherType;
import com.dravitro.smartalarm.net.HttpFetchTask;
import com.dravitro.smartalarm.provider.SqlArguments;
import com.dravitro.smartalarm.provider.contract.WeatherTable;
import com.dravitro.smartalarm.util.ContentValuesHelper;
import com.dravitro.smartalarm.util.Lists;

import java.io.IOException;
import java.util.ArrayList;

public class CurrentWeatherTask extends HttpFetchTask {

	/**
	 * Stored in the type column; because it is an ordinal, it changes if WeatherType's constants
	 * are reordered.
	 */
	private static final int weatherType = WeatherType.CURRENT.ordinal();

	/**
	 * Filled by parse and read by the caller after execute; parse clears it first, so reusing the
	 * task does not pile up operations.
	 */
	public final ArrayList<ContentProviderOperation> operations = Lists.newArrayList();

	private final String language;
	private final SimpleLocation location;

	public CurrentWeatherTask(Context context, SimpleLocation location) {
		super(context);
		this.location = location;

		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		// With no locale, the lang query parameter is sent empty.
		this.language = config.locale == null ? "" : config.locale.getLanguage();
	}

	/**
	 * Parse JSON reader for "sys" object
	 * @param reader JSON reader
	 * @param values ContentValues
	 * @throws IOException 
	 */
	private void parseSys(JsonReader reader, ContentValues values) throws IOException {
		reader.beginObject();        // {
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (key.equals("country")) {
				values.put("region", reader.nextString());
			} else {
				reader.skipValue();
			}
		}
		
		reader.endObject();        // }
 	}

	/**
	 * Parse JSON reader for "weather" object
	 * @param reader JSON reader
	 * @param values ContentValues
	 * @throws IOException 
	 */
	private void parseWeather(JsonReader reader, ContentValues values) throws IOException {
		reader.beginObject();        // {
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (key.equals("id")) {
				// The numeric condition id is mapped through WeatherCondition and stored by
				// ContentValuesHelper rather than as the raw number.
				ContentValuesHelper.putEnum(values, "condition", WeatherCondition.fromId(reader.nextInt()));
			} else if (key.equals("main")) {
				values.put("condition_main", reader.nextString());
			} else if (key.equals("description")) {
				values.put("condition_description", reader.nextString());
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();        // }
	}

	/**
	 * Parse JSON reader for "main" object
	 * @param reader JSON reader
	 * @param values ContentValues
	 * @throws IOException Unhandled IO exceptions
	 */
	private void parseMain(JsonReader reader, ContentValues values) throws IOException {
		reader.beginObject();        // {
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (key.equals("temp")) {
				// temp fills the same day_temperature column that the forecast task fills from its
				// daily temperature.
				values.put("day_temperature", reader.nextDouble());
			} else if (key.equals("pressure")) {
				values.put("pressure", reader.nextDouble());
			} else if (key.equals("humidity")) {
				// humidity is read as a whole number; nextInt throws if the reply holds a fraction
				// here.
				values.put("humidity", reader.nextInt());
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();        // }
	}

	/**
	 * Parse JSON reader for "wind" object
	 * @param reader JSON reader
	 * @param values ContentValues
	 * @throws IOException Unhandled IO exceptions
	 */
	private void parseWind(JsonReader reader, ContentValues values) throws IOException {
		reader.beginObject();        // {
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (key.equals("speed")) {
				values.put("wind_speed", reader.nextDouble());
			} else if (key.equals("deg")) {
				values.put("wind_direction", reader.nextDouble());
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();        // }
	}

	@Override
	protected void parse(JsonReader reader) throws IOException {
		// The delete goes in before any reading, so if reading throws later the list is left
		// holding only this delete.
		operations.clear();

		//
		// Delete the old current-weather entries.
		//
		ContentProviderOperation.Builder partOp = ContentProviderOperation.newDelete(SqlArguments.withSyncAdapterFlag(WeatherTable.contentUri))
				.withSelection("type=?", new String[]{String.valueOf(weatherType)});
		operations.add(partOp.build());

		ContentValues values = new ContentValues();

		reader.beginObject();    // {
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("sys")) {
				parseSys(reader, values);
			} else if (name.equals("weather")) {
				// Every element of the weather array writes into the same values, so with two
				// entries the second one's id, main and description replace the first one's.
				reader.beginArray();
				while (reader.hasNext()) {
					parseWeather(reader, values);
				}
				reader.endArray();
			} else if (name.equals("main")) {
				parseMain(reader, values);
			} else if (name.equals("wind")) {
				parseWind(reader, values);
			} else if (name.equals("dt")) {
				values.put("date", reader.nextLong());
			} else if (name.equals("name")) {
				values.put("city", reader.nextString());
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();    // }

		//
		// Insert weather entry
		//
		ContentProviderOperation.Builder opInsert = ContentProviderOperation.newInsert(SqlArguments.withSyncAdapterFlag(WeatherTable.contentUri));
		// The insert is queued after the delete, so applying the batch in order does not remove
		// the new row; keys absent from the reply are simply missing from it.
		opInsert.withValues(values);
		opInsert.withValue("type", weatherType);

		operations.add(opInsert.build());
	}

	@Override
	protected Uri buildUrl() {
		//
		// Build URL
		//
		// "weather_server_url" points both requests at another server, e.g. http://127.0.0.1:8080/data/2.5.
		Uri.Builder uriBuilder = Uri.parse(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("weather_server_url", "https://api.openweathermap.org/data/2.5")).buildUpon();
		// appendEncodedPath adds the segment after whatever path the base address carries, so a
		// base ending in /data/2.5 yields /data/2.5/weather.
		uriBuilder.appendEncodedPath("weather");
		uriBuilder.appendQueryParameter("mode", "json");
		uriBuilder.appendQueryParameter("lat", String.valueOf(location.latitude));
		uriBuilder.appendQueryParameter("lon", String.valueOf(location.longitude));
		uriBuilder.appendQueryParameter("units", "imperial");
		uriBuilder.appendQueryParameter("lang", language);
		return uriBuilder.build();
	}
}
