/*
 * Row holder contract: initViews runs once on each inflated getLayoutId() layout, then bindWeather
 * runs for every row bound to that layout.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.dravitro.smartalarm.c.WeatherFormatter;

interface WeatherViewHolder {
    void bindWeather(Context context, Cursor cursor, WeatherFormatter formatter);

    int getLayoutId();

    void initViews(View view);
}
