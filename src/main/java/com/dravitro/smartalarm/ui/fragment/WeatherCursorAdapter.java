/*
 * Binds forecast rows from a cursor to two kinds of row: row 0 uses TodayViewHolder and every
 * later row uses WeekdayViewHolder. newView picks and inflates the holder for the cursor's
 * position and stores it as the view's tag. bindView reads the tag back and lets the holder fill
 * the row with the shared WeatherFormatter.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.dravitro.smartalarm.c.WeatherFormatter;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.Weather;

class WeatherCursorAdapter extends CursorAdapter {
    private final LayoutInflater inflater;
    private WeatherFormatter formatter;

    public WeatherCursorAdapter(Context context) {
        // Starts with no cursor and no auto-requery, so rows appear only once swapCursor delivers
        // loader data.
        super(context, null, false);
        inflater = LayoutInflater.from(context);
        formatter = new WeatherFormatter(PreferenceManager.getDefaultSharedPreferences(context));
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // A new cursor comes after a unit change too (onWeatherChanged), so the units are read again.
        formatter = new WeatherFormatter(PreferenceManager.getDefaultSharedPreferences(mContext));
        return super.swapCursor(newCursor);
    }

    public Weather getWeather(int position) {
        Cursor c = (Cursor) super.getItem(position);
        // Returns null when the base adapter gives no cursor for that position; otherwise returns
        // a Weather read from the row the cursor was moved to.
        return c == null ? null : new Weather(c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        WeatherViewHolder holder = (WeatherViewHolder) view.getTag();
        if (holder != null && cursor != null) {
            // Alternates by row on every bind, as recycled rows move: positions 0 and 2 get grey,
            // positions 1 and 3 get black.
            view.setBackgroundResource(cursor.getPosition() % 2 == 0 ? R.drawable.grey_transparent_bg : R.drawable.black_transparent_bg);
            holder.bindWeather(context, cursor, formatter);
        }
    }

    @Override
    public Object getItem(int position) {
        return getWeather(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is type 0 and every other row is type 1, matching the two types getViewTypeCount
        // reports, so recycled rows are reused only within their own kind.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int viewType = getItemViewType(cursor.getPosition());
        WeatherViewHolder holder;
        switch (viewType) {
            case 0:
                holder = new TodayViewHolder();
                break;
            case 1:
                holder = new WeekdayViewHolder();
                break;
            default:
                throw new IllegalStateException("Unknown viewType: " + viewType);
        }
        View root = inflater.inflate(holder.getLayoutId(), parent, false);
        // A view left without a tag is skipped by bindView.
        if (root != null) {
            holder.initViews(root);
            root.setTag(holder);
        }
        return root;
    }
}
