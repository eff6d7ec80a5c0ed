/*
 * Builds one ViewPager page per cursor row, inflated from list_item_alarm and tagged with the
 * Alarm read from that row. Each of getItemPosition, instantiateItem and alarmAt moves the shared
 * cursor itself, so none relies on a position left by another. Taps on a page's sleep mode view go
 * to clickListener, and the page's scroll picker reports time changes through
 * AlarmTimeChangeForwarder to timeChangeListener. swapCursor replaces the rows and notifies the
 * pager, which then asks getItemPosition whether each existing page's tagged Alarm is still
 * present.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.ui.widget.SleepModeView;
import com.dravitro.widget.scrolltimepicker.ScrollDelimiterView;
import com.dravitro.widget.scrolltimepicker.ScrollNumberView;
import com.dravitro.widget.scrolltimepicker.ScrollTimePickerView;
import com.dravitro.smartalarm.util.FontUtils;

class AlarmPagerAdapter extends PagerAdapter {

    /**
     * Set on every page's sleep mode view, so one listener receives the taps from all pages.
     */
    private final View.OnClickListener clickListener;

    /**
     * Package-visible so AlarmTimeChangeForwarder can reach it; it receives the time changes from
     * every page's picker.
     */
    final TimePicker.OnTimeChangedListener timeChangeListener;

    /**
     * Replaced by swapCursor; the adapter never closes it.
     */
    private Cursor cursor;

    AlarmPagerAdapter(Cursor cursor, View.OnClickListener clickListener,
                      TimePicker.OnTimeChangedListener timeChangeListener) {
        this.cursor = cursor;
        this.clickListener = clickListener;
        this.timeChangeListener = timeChangeListener;
    }

    @Override
    public int getCount() {
        // Page count equals row count, so an empty cursor gives no pages.
        return cursor.getCount();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: a page whose alarm is no longer in the cursor is destroyed.
        int position = POSITION_NONE;
        // Pages are the Views returned by instantiateItem, whose tag is the Alarm read from the
        // row when the page was built.
        View view = (View) object;
        Alarm alarm = (Alarm) view.getTag();
        // Scans every row from the start and lets Alarm.equals decide the match: if the page's
        // alarm is now at row 2, the result is 2 and the pager keeps the page at that index
        // instead of rebuilding it.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Alarm a = new Alarm(cursor);
            if (a.equals(alarm)) {
                position =  cursor.getPosition();
                break;
            }
            cursor.moveToNext();
        }
        return position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Stays null when there is no context, the row does not exist or inflation gives null.
        Object object = null;
        Context context = container.getContext();
        if (context != null) {
            // Page position and row position are the same index.
            if (cursor.moveToPosition(position)) {
                Alarm alarm = new Alarm(cursor);
                View v = LayoutInflater.from(context).inflate(R.layout.list_item_alarm, container, false);
                if (v != null) {
                    // The tag is how getItemPosition and isViewFromObject identify this page
                    // later.
                    v.setTag(alarm);

                    SleepModeView sleepModeView = (SleepModeView) v.findViewById(R.id.sleep_mode);
                    ScrollTimePickerView timePickerView = (ScrollTimePickerView) v.findViewById(R.id.alarm_set_time);
                    View noAlarmView = v.findViewById(R.id.no_alarm);
                    View alarmView = v.findViewById(R.id.alarm_content);

                    ScrollNumberView hoursIncrement = (ScrollNumberView) v.findViewById(R.id.alarm_set_time_hours_increment);
                    // All nine scroll number and delimiter views and both AM/PM labels get the
                    // bold typeface from FontUtils.
                    hoursIncrement.setTypeface(FontUtils.getTypeface(Typeface.BOLD));

                    ScrollNumberView hoursCurrent = (ScrollNumberView) v.findViewById(R.id.alarm_set_time_hours_current);
                    hoursCurrent.setTypeface(FontUtils.getTypeface(Typeface.BOLD));

                    ScrollNumberView hoursDecrement = (ScrollNumberView) v.findViewById(R.id.alarm_set_time_hours_decrement);
                    hoursDecrement.setTypeface(FontUtils.getTypeface(Typeface.BOLD));

                    ScrollDelimiterView incrementDelimiter = (ScrollDelimiterView) v.findViewById(R.id.alarm_set_time_increment_delimiter);
                    incrementDelimiter.setTypeface(FontUtils.getTypeface(Typeface.BOLD));

                    ScrollDelimiterView currentDelimiter = (ScrollDelimiterView) v.findViewById(R.id.alarm_set_time_current_delimiter);
                    currentDelimiter.setTypeface(FontUtils.getTypeface(Typeface.BOLD));

                    ScrollDelimiterView decrementDelimiter = (ScrollDelimiterView) v.findViewById(R.id.alarm_set_time_decrement_delimiter);
                    decrementDelimiter.setTypeface(FontUtils.getTypeface(Typeface.BOLD));

                    ScrollNumberView minutesIncrement = (ScrollNumberView) v.findViewById(R.id.alarm_set_time_minutes_increment);
                    minutesIncrement.setTypeface(FontUtils.getTypeface(Typeface.BOLD));

                    ScrollNumberView minutesCurrent = (ScrollNumberView) v.findViewById(R.id.alarm_set_time_minutes_current);
                    minutesCurrent.setTypeface(FontUtils.getTypeface(Typeface.BOLD));

                    ScrollNumberView minutesDecrement = (ScrollNumberView) v.findViewById(R.id.alarm_set_time_minutes_decrement);
                    minutesDecrement.setTypeface(FontUtils.getTypeface(Typeface.BOLD));

                    TextView amView = (TextView) v.findViewById(R.id.alarm_set_time_am);
                    FontUtils.applyTypeface(amView, Typeface.BOLD);

                    TextView pmView = (TextView) v.findViewById(R.id.alarm_set_time_pm);
                    FontUtils.applyTypeface(pmView, Typeface.BOLD);


                    sleepModeView.setOnClickListener(clickListener);
                    sleepModeView.setAlarm(alarm);
                    // The no-alarm view and the alarm content are shown in opposite states; when
                    // the layout has no alarm_content view, the picker itself is shown or hidden
                    // instead.
                    noAlarmView.setVisibility(alarm.sleepMode.hasAlarm() ? View.GONE : View.VISIBLE);
                    if (alarmView != null) {
                        alarmView.setVisibility(alarm.sleepMode.hasAlarm() ? View.VISIBLE : View.GONE);
                    } else {
                        timePickerView.setVisibility(alarm.sleepMode.hasAlarm() ? View.VISIBLE : View.GONE);
                    }
                    // The picker starts at the alarm's stored hour and minute.
                    timePickerView.setCurrentHour(alarm.hour, false);
                    timePickerView.setCurrentMinute(alarm.minutes, false);

                    // A forwarder is needed because the scroll picker takes its own
                    // OnTimeChangeListener type, not TimePicker's listener.
                    timePickerView.setOnTimeChangedListener(new AlarmTimeChangeForwarder(this));

                    // The page must be added to the container here; the returned View is the key
                    // the pager passes back to the other callbacks.
                    container.addView(v);

                    object = v;
                }
            }
        }
        return object;
    }

    /**
     * Reads a fresh Alarm from the row; a position outside the cursor, such as 3 on a 3-row
     * cursor, gives null.
     */
    public Alarm alarmAt(int position) {
        Alarm alarm = null;
        if (cursor.moveToPosition(position)) {
            alarm = new Alarm(cursor);
        }
        return alarm;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Reference comparison of tags, so it is true only when both views carry the same Alarm
        // instance.
        return view.getTag() == ((View) object).getTag();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Reverses the addView done in instantiateItem.
        container.removeView((View) object);
    }

    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        // Makes the pager re-read getCount and call getItemPosition for each existing page.
        notifyDataSetChanged();
    }
}
