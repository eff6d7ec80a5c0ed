/*
 * Fills the first row of the weather list with one day's full conditions. initViews runs once on
 * an inflated list_item_weather_today layout to find and style its views. bindWeather then runs on
 * every bind: it reads a Weather from the cursor's current row and writes formatted pressure,
 * wind, temperature and humidity text, and it shows the condition title and icon only when a
 * condition is present.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.smartalarm.c.WeatherFormatter;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.Weather;
import com.dravitro.smartalarm.util.FontUtils;

class TodayViewHolder implements WeatherViewHolder {
    TextView cityView;
    TextView regionView;
    TextView pressureView;
    ImageView conditionIcon;
    TextView windView;
    TextView dayTemperatureView;
    TextView conditionTitleView;
    TextView humidityView;

    @Override
    public int getLayoutId() {
        return R.layout.list_item_weather_today;
    }

    @Override
    public void bindWeather(Context context, Cursor cursor, WeatherFormatter formatter) {
        // Reads the cursor's current row, so the cursor must already be on the row being bound.
        Weather weather = new Weather(cursor);
        cityView.setText(weather.city);
        regionView.setText(weather.region);
        pressureView.setText(formatter.formatPressure(context, weather.pressure));
        windView.setText(formatter.formatWindSpeed(context, weather.windSpeed, weather.windDirection));
        dayTemperatureView.setText(formatter.formatTemperature(context, weather.dayTemperature));
        humidityView.setText(context.getString(R.string.weather_humidity, weather.humidity));
        // Visibility is set in both branches because a recycled row keeps whatever its last bind
        // left. INVISIBLE rather than GONE keeps the space in the layout, so a row with no
        // condition does not shift.
        if (weather.condition != null) {
            conditionTitleView.setText(weather.conditionMain);
            conditionIcon.setImageResource(weather.condition.getIconId());
            conditionTitleView.setVisibility(View.VISIBLE);
            conditionIcon.setVisibility(View.VISIBLE);
        } else {
            conditionTitleView.setVisibility(View.INVISIBLE);
            conditionIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initViews(View view) {
        cityView = (TextView) view.findViewById(R.id.weather_city);
        regionView = (TextView) view.findViewById(R.id.weather_region);
        pressureView = (TextView) view.findViewById(R.id.weather_pressure);
        conditionIcon = (ImageView) view.findViewById(R.id.weather_condition_icon);
        windView = (TextView) view.findViewById(R.id.weather_wind);
        dayTemperatureView = (TextView) view.findViewById(R.id.weather_temperature_day);
        conditionTitleView = (TextView) view.findViewById(R.id.weather_condition_title);
        humidityView = (TextView) view.findViewById(R.id.weather_humidity);

        // Typeface style 0 goes to every text view; the condition icon gets none.
        FontUtils.applyTypeface(cityView, 0);
        FontUtils.applyTypeface(regionView, 0);
        FontUtils.applyTypeface(pressureView, 0);
        FontUtils.applyTypeface(windView, 0);
        FontUtils.applyTypeface(dayTemperatureView, 0);
        FontUtils.applyTypeface(conditionTitleView, 0);
        FontUtils.applyTypeface(humidityView, 0);
    }
}
