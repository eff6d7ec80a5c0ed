/*
 * Fetches a daily forecast for one location and turns the JSON reply into content-provider
 * operations for the weather table. parse queues a delete of all forecast-type rows, then reads
 * the city object and the list of days. It queues one insert per day, carrying that day's values
 * plus the city's name and country. The caller applies the public operations list after execute
 * succeeds.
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

public class ForecastWeatherTask extends HttpFetchTask {

	/**
	 * Forecast rows are told apart from current-weather rows by this ordinal in the type column.
	 */
	private static final int weatherType = WeatherType.FORECAST.ordinal();

	public final ArrayList<ContentProviderOperation> operations = Lists.newArrayList();

	private final String language;
	private final SimpleLocation location;

	public ForecastWeatherTask(Context context, SimpleLocation location) {
		super(context);
		this.location = location;

		Resources res = context.getResources();
		Configuration config = res.getConfiguration();

		// Empty when the configuration has no locale, which sends an empty lang parameter.
		this.language = config.locale == null ? "" : config.locale.getLanguage();
	}

	/**
	 * Parse JSON reader for "city" object
	 * @param reader JSON reader
	 * @param values ContentValues
	 * @throws IOException 
	 */
	private void parseCity(JsonReader reader, ContentValues values) throws IOException {
		reader.beginObject();			// {
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (key.equals("name")) {
				values.put("city", reader.nextString());
			} else if (key.equals("country")) {
				values.put("region", reader.nextString());
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();			// }
	}

	/**
	 * Parse JSON reader for "day" object
	 * @param reader JSON reader
	 * @param values ContentValues
	 * @throws IOException 
	 */
	private void parseDay(JsonReader reader, ContentValues values) throws IOException {
		reader.beginObject();		// {
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (key.equals("dt")) {
				values.put("date", reader.nextLong());
			} else if (key.equals("temp")) {
				// temp is a nested object here, unlike in the current-weather reply, so its day
				// and night values go through parseTemperature.
				parseTemperature(reader, values);
			} else if (key.equals("pressure")) {
				values.put("pressure", reader.nextDouble());
			} else if (key.equals("humidity")) {
				values.put("humidity", reader.nextInt());
			} else if (key.equals("weather")) {
				// Each condition in the array writes the same three keys, so the last condition of
				// the day wins.
				reader.beginArray();
				 while (reader.hasNext()) {
					 parseCondition(reader, values);
				 }
				 reader.endArray();
			} else if (key.equals("speed")) {
				// Wind speed and direction sit directly on the day object in this reply, not in a
				// wind sub-object.
				values.put("wind_speed", reader.nextDouble());
			}  else if (key.equals("deg")) {
				values.put("wind_direction", reader.nextDouble());
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();        // }
	}

	/**
	 * Parse JSON reader for "temperature" object
	 * @param reader JSON reader
	 * @param values ContentValues
	 * @throws IOException 
	 */
	private void parseTemperature(JsonReader reader, ContentValues values) throws IOException {
		reader.beginObject();		// {
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (key.equals("day")) {
				values.put("day_temperature", reader.nextDouble());
			} else if (key.equals("night")) {
				values.put("night_temperature", reader.nextDouble());
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();		// }
	}

	/**
	 * Parse JSON reader for "condition" object
	 * @param reader JSON reader
	 * @param values ContentValues
	 * @throws IOException
	 */
	private void parseCondition(JsonReader reader, ContentValues values) throws IOException {
		reader.beginObject();		// {
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (key.equals("id")) {
				 ContentValuesHelper.putEnum(values, "condition", WeatherCondition.fromId(reader.nextInt()));
			} else if (key.equals("main")) {
				values.put("condition_main", reader.nextString());
			} else if (key.equals("description")) {
				values.put("condition_description", reader.nextString());
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();		// }
	}

	@Override
	protected void parse(JsonReader reader) throws IOException {
		// Cleared so a reused task starts from an empty batch; the delete comes first so the
		// inserts that follow survive an in-order apply.
		operations.clear();

		//
		// Delete old forecasts.
		//
		ContentProviderOperation.Builder opDelete = ContentProviderOperation.newDelete(SqlArguments.withSyncAdapterFlag(WeatherTable.contentUri))
				.withSelection("type=?", new String[]{String.valueOf(weatherType)});
		operations.add(opDelete.build());

		//
		// Parse new forecasts
		//
		ArrayList<ContentValues> days = new ArrayList<ContentValues>();
		{
			// Holds only the city name and country, and serves as the starting values of every
			// day.
			ContentValues city = new ContentValues();

			reader.beginObject();        // {
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("city")) {
					parseCity(reader, city);
				} else if (name.equals("list")) {
					reader.beginArray();
					while (reader.hasNext()) {
						// Copying city here means days only get city and region if the city key
						// comes before list in the reply; with list first, every day lacks them.
						ContentValues day = new ContentValues(city);
						parseDay(reader, day);
						// Days are held back and queued only after the whole reply is read, so a
						// read error leaves just the delete in the list.
						days.add(day);
					}
					reader.endArray();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		}

		//
		// Update database with new forecasts
		//
		Uri uri = SqlArguments.withSyncAdapterFlag(WeatherTable.contentUri);
		for (ContentValues values : days) {
			ContentProviderOperation.Builder opInsert = ContentProviderOperation.newInsert(uri);
			opInsert.withValues(values);
			// Each row is tagged with the forecast type after its parsed values are set; seven
			// days in the reply give seven inserts after the one delete.
			opInsert.withValue("type", weatherType);

			operations.add(opInsert.build());
		}
	}

	@Override
	protected Uri buildUrl() {
		//
		// Build URL
		//
		// "weather_server_url" points both requests at another server, e.g. http://127.0.0.1:8080/data/2.5.
		Uri.Builder uriBuilder = Uri.parse(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("weather_server_url", "https://api.openweathermap.org/data/2.5")).buildUpon();
		// forecast/daily is appended under the base path, and cnt asks for seven days; an empty
		// list in the reply still leaves the delete in place.
		uriBuilder.appendEncodedPath("forecast/daily");
		uriBuilder.appendQueryParameter("mode", "json");
		uriBuilder.appendQueryParameter("lat", String.valueOf(location.latitude));
		uriBuilder.appendQueryParameter("lon", String.valueOf(location.longitude));
		uriBuilder.appendQueryParameter("cnt", "7");
		uriBuilder.appendQueryParameter("units", "imperial");
		uriBuilder.appendQueryParameter("lang", language);
		return uriBuilder.build();
	}
}
