/*
 * Fills each forecast row after the first with a weekday name, the condition, and the day and
 * night temperatures. initViews runs once per inflated list_item_weather_weekday layout to find
 * and style the views. bindWeather then writes the values of the Weather read from the cursor's
 * current row.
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
import com.dravitro.smartalarm.util.TimeFormats;

class WeekdayViewHolder implements WeatherViewHolder {
    TextView weekdayView;
    TextView conditionTitleView;
    ImageView conditionIcon;
    TextView dayTemperatureView;
    TextView nightTemperatureView;

    @Override
    public int getLayoutId() {
        return R.layout.list_item_weather_weekday;
    }

    @Override
    public void bindWeather(Context context, Cursor cursor, WeatherFormatter formatter) {
        Weather weather = new Weather(cursor);
        // weekDay is used directly as an index into TimeFormats.WEEKDAY_NAMES, so the array must
        // have an entry for every value weekDay can take.
        weekdayView.setText(TimeFormats.WEEKDAY_NAMES[weather.date.weekDay]);
        // Both branches set visibility because a recycled row keeps the state of its previous
        // bind. INVISIBLE keeps the layout from shifting when no condition is present.
        if (weather.condition != null) {
            conditionTitleView.setText(weather.conditionMain);
            conditionIcon.setImageResource(weather.condition.getIconId());
            conditionTitleView.setVisibility(View.VISIBLE);
            conditionIcon.setVisibility(View.VISIBLE);
        } else {
            conditionTitleView.setVisibility(View.INVISIBLE);
            conditionIcon.setVisibility(View.INVISIBLE);
        }
        dayTemperatureView.setText(formatter.formatTemperature(context, weather.dayTemperature));
        nightTemperatureView.setText(formatter.formatTemperature(context, weather.nightTemperature));
    }

    @Override
    public void initViews(View view) {
        weekdayView = (TextView) view.findViewById(R.id.weather_weekday);
        conditionTitleView = (TextView) view.findViewById(R.id.weather_condition_title);
        conditionIcon = (ImageView) view.findViewById(R.id.weather_condition_icon);
        dayTemperatureView = (TextView) view.findViewById(R.id.weather_temperature_day);
        nightTemperatureView = (TextView) view.findViewById(R.id.weather_temperature_night);

        // Every text view gets typeface style 0; the condition icon is left alone.
        FontUtils.applyTypeface(weekdayView, 0);
        FontUtils.applyTypeface(conditionTitleView, 0);
        FontUtils.applyTypeface(dayTemperatureView, 0);
        FontUtils.applyTypeface(nightTemperatureView, 0);
    }
}
