/*
 * Shows the alarm's clock faces in a ViewPager, with a circle indicator and a stop button in a
 * footer. onCreateView builds the pager and footer first. onActivityCreated then reads the alarm
 * from the arguments, creates the adapter and opens the page saved in alarm.currentWatch. Each
 * later page selection writes the chosen ClockStyle back through WatchSetHandler, which replaces
 * this fragment's alarm once the update completes. Stop and weather clicks are forwarded to the
 * activity when it implements WatchListener.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.smartalarm.ui.widget.StateSaver;
import com.dravitro.smartalarm.util.FontUtils;
import com.viewpagerindicator.CirclePageIndicator;

public class WatchPagerFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        StateSaver {
    Alarm alarm;// Used by WatchSetHandler

    private WatchListener listener;
    private WatchPagerAdapter adapter;
    private ViewPager pager;
    private CirclePageIndicator indicator;
    private WatchSetHandler watchHandler;

    /**
     * Builds the arguments onActivityCreated expects, with the alarm under the "alarm" key; a
     * fragment created without arguments never builds its adapter.
     */
    public static Bundle createArguments(Alarm alarm) {
        Bundle args = new Bundle();
        args.putParcelable("alarm", alarm);
        return args;
    }

    @Override
    public void onPageSelected(int position) {
        // Both can still be null before onActivityCreated has run, or when it had no arguments.
        if (alarm != null && watchHandler != null) {
            watchHandler.setCurrentWatch(alarm, adapter.getMode(position));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void saveState(Bundle state) {
        // Takes the alarm from the bundle's "alarm" entry and pushes it into the adapter, which
        // onActivityCreated must already have built. A null bundle is ignored.
        if (state != null) {
            alarm = state.getParcelable("alarm");
            adapter.setAlarm(alarm);
            Log.d(null, "currentWatch: updateArguments "+alarm.currentWatch);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            alarm = args.getParcelable("alarm");
            Context context = getActivity();
            if (context == null) {
                throw new IllegalStateException("Fragment " + this + " not attached to Activity");
            }
            // The wake-up window setting is handed to the adapter and reaches the digital clock.
            int window = SettingsFragment.getWakeUpWindow(context, 0);
            adapter = new WatchPagerAdapter(alarm, window, listener);
            pager.setAdapter(adapter);
            indicator.setViewPager(pager);
            // Usable as a page index because adapter pages follow the ClockStyle.values() order.
            pager.setCurrentItem(alarm.currentWatch.ordinal());
            // Registered after the initial setCurrentItem. onPageSelected also does nothing until
            // watchHandler is created on the next line.
            indicator.setOnPageChangeListener(this);
            watchHandler = new WatchSetHandler(this, context.getContentResolver());
            Activity activity = getActivity();
            // Only a HomeActivity host gets its action bar set up for this screen: no up arrow, no
            // drawer indicator, no menu, and the app name as title.
            if (activity instanceof HomeActivity) {
                ActionBar bar = activity.getActionBar();
                if (bar != null) {
                    bar.setDisplayHomeAsUpEnabled(false);
                }
                HomeActivity ourActivity = (HomeActivity) activity;
                ourActivity.setDrawerIndicatorEnabled(false);
                ourActivity.setMenuEnabled(false);
                ourActivity.setActionBarTitle(getString(R.string.app_name));
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // listener stays null when the activity does not implement WatchListener, and onClick then
        // ignores the stop button.
        if (activity instanceof WatchListener) {
            listener = (WatchListener) activity;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_stop:
                if (alarm != null && listener != null) {
                    listener.stopAlarm(alarm);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_watch_pager, container, false);
        if (root != null) {
            pager = (ViewPager) root.findViewById(R.id.watch_pager);
            pager.removeAllViews();
            View footer = inflater.inflate(R.layout.include_watch_pager_footer, pager, false);
            if (footer != null) {
                indicator = (CirclePageIndicator) footer.findViewById(R.id.watch_list_indicator);
                Button stop = (Button) footer.findViewById(R.id.action_stop);
                if (stop != null) {
                    stop.setOnClickListener(this);
                    FontUtils.applyTypeface(stop, 0);
                }
                // Marked as a decor view, the footer is placed at the bottom of the pager by its
                // gravity and is not treated as a page.
                ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                params.width = ViewPager.LayoutParams.MATCH_PARENT;
                params.height = ViewPager.LayoutParams.WRAP_CONTENT;
                params.isDecor = true;
                params.gravity = Gravity.BOTTOM;
                // An index of -1 appends the footer after any existing children.
                pager.addView(footer, -1, params);
            }
        }
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment no longer calls into the old activity.
        listener = null;
    }
}
