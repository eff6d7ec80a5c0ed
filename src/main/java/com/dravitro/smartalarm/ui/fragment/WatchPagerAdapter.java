/*
 * Supplies one ViewPager page per ClockStyle value, each inflated from that style's layout and
 * showing the current alarm. When a page is built, the alarm is stored on its ClockStyle constant
 * and the page view is tagged with that constant. getItemPosition and isViewFromObject compare
 * pages through these tags. setAlarm swaps the alarm and calls notifyDataSetChanged, which drops
 * and rebuilds pages whose mode holds the old alarm. Because ClockStyle values are enum constants,
 * their alarm field is shared by every adapter instance.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravitro.smartalarm.c.ClockStyle;
import com.dravitro.smartalarm.c.SimpleLocation;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.sync.WeatherSync;
import com.dravitro.smartalarm.ui.widget.AnalogClock;
import com.dravitro.smartalarm.ui.widget.DigitalClockView;
import com.dravitro.smartalarm.ui.widget.SleepModeView;

class WatchPagerAdapter extends android.support.v4.view.PagerAdapter {
    /**
     * The order of ClockStyle.values() fixes page positions, so a mode's ordinal is its page
     * index. The fragment relies on this when it selects alarm.currentWatch.ordinal().
     */
    private static final ClockStyle[] MODES = ClockStyle.values();

    private Alarm alarm;
    /**
     * Passed on only to the digital clock.
     */
    private int wakeUpWindow;
    final WatchListener listener;

    WatchPagerAdapter(Alarm alarm, int wakeUpWindow, WatchListener listener) {
        this.alarm = alarm;
        this.wakeUpWindow = wakeUpWindow;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return MODES.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns the page's index only while its mode still holds this adapter's alarm. After
        // setAlarm, pages built with the old alarm fail the equals check and get POSITION_NONE.
        ClockStyle mode = (ClockStyle) ((View) object).getTag();
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i] == mode && MODES[i].alarm.equals(alarm)) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns null when the container has no context or inflation gives nothing; in that case
        // no page is added to the container.
        View root = null;
        Context context = container.getContext();
        if (context != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ClockStyle mode = MODES[position];
            root = inflater.inflate(mode.getLayoutId(), container, false);
            if (root != null) {
                View weather = root.findViewById(R.id.weather);
                if (weather != null) {
                    weather.setEnabled(true);
                    weather.setVisibility(View.VISIBLE);
                    weather.setOnClickListener(new WeatherClickListener(this));
                    // The weather list shows what a sync for the device's last known position wrote.
                    Location location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        WeatherSync.requestWeatherSync(new SimpleLocation(location));
                    }
                }
                // A layout without a sleep_mode or weather view skips that step.
                SleepModeView sleepMode = (SleepModeView) root.findViewById(R.id.sleep_mode);
                if (sleepMode != null) {
                    sleepMode.setEnabled(true);
                    sleepMode.setVisibility(View.VISIBLE);
                    sleepMode.setAlarm(alarm);
                }
                mode.alarm = alarm;// Pages are compared by the alarm kept on their mode
                // Only ANALOG and DIGITAL get their clock view set up; any other style shows just
                // its layout. Both cases look up the clock view with no null check, so those
                // layouts must contain it.
                switch (mode) {
                    case ANALOG:
                        AnalogClock clock = (AnalogClock) root.findViewById(R.id.analog_clock);
                        clock.setAlarm(alarm, !alarm.sleepMode.hasAlarm());
                        break;
                    case DIGITAL:
                        DigitalClockView digitalClock = (DigitalClockView) root.findViewById(R.id.digital_clock);
                        digitalClock.setAlarm(alarm, !alarm.sleepMode.hasAlarm(), wakeUpWindow);
                        break;
                }
                // This tag is what getItemPosition and isViewFromObject read back.
                root.setTag(mode);
                container.addView(root);
            }
        }
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setAlarm(Alarm alarm) {
        this.alarm = alarm;
        // The new alarm is set before notifyDataSetChanged(), so pages rebuilt after that call use it.
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Compares the ClockStyle tags that instantiateItem set on both views.
        ClockStyle viewMode = (ClockStyle) view.getTag();
        ClockStyle itemMode = (ClockStyle) ((View) object).getTag();
        return viewMode == itemMode && viewMode.alarm.equals(itemMode.alarm);
    }

    /**
     * The position indexes MODES directly, so it must lie in 0 to getCount() - 1.
     */
    public ClockStyle getMode(int position) {
        return MODES[position];
    }
}
