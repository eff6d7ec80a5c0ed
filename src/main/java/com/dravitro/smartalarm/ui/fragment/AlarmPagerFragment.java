/*
 * Shows the alarms as swipeable pages above a footer with a start button and a circle indicator,
 * and turns page changes, taps and time changes into AlarmActionListener calls or time updates
 * through TimeUpdateHandler. onCreateView must run first to create the pager and indicator;
 * onActivityCreated then wires page changes, creates the update handler and restarts loader 1 over
 * AlarmContract. Each load result creates or refreshes the adapter and reports the current page's
 * alarm through onPageSelected. The listener is the attached activity when it implements
 * AlarmActionListener, and is cleared on detach.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.contract.AlarmContract;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.smartalarm.util.FontUtils;
import com.viewpagerindicator.CirclePageIndicator;

public class AlarmPagerFragment extends Fragment implements LoaderManager.LoaderCallbacks,
        ViewPager.OnPageChangeListener, View.OnClickListener, TimePicker.OnTimeChangedListener {

    /**
     * Null until the first load result arrives.
     */
    private AlarmPagerAdapter adapter;

    /**
     * Found in the footer in onCreateView and bound to the pager on the first load.
     */
    private CirclePageIndicator indicator;

    private ViewPager pager;

    /**
     * Created in onActivityCreated; writes new times for the alarm on the current page.
     */
    private TimeUpdateHandler updateHandler;

    /**
     * Set only when the attaching activity implements the interface; otherwise the callbacks are
     * skipped.
     */
    private AlarmActionListener actionListener;

    @Override
    public void onPageSelected(int i) {
        // Uses pager.getCurrentItem() instead of i, so the same code serves direct calls after a
        // load; the current alarm is reported as saved.
        if (actionListener != null && adapter != null) {
            Alarm alarm = adapter.alarmAt(pager.getCurrentItem());
            actionListener.onAlarmSaved(alarm);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // empty
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        // Results that arrive while the fragment is not added are dropped.
        if (isAdded()) {
            switch (loader.getId()) {
                case 1:
                    // The first load creates the adapter with this fragment as both click and time
                    // listener; later loads swap the cursor so existing pages are kept or dropped
                    // through getItemPosition.
                    if (adapter == null) {
                        adapter = new AlarmPagerAdapter(cursor, this, this);
                    } else {
                        adapter.swapCursor(cursor);
                    }
                    // The pager and indicator are bound only once, on the first load.
                    if (pager.getAdapter() == null) {
                        pager.setAdapter(adapter);
                        indicator.setViewPager(pager);
                    }
                    // The current alarm is reported again after each load, since the data may
                    // change without any page change.
                    onPageSelected(pager.getCurrentItem());

                break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // empty
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Context context = getActivity();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        // Page changes are taken from the indicator, which onCreateView must already have created.
        indicator.setOnPageChangeListener(this);
        updateHandler = new TimeUpdateHandler(this, context.getContentResolver());
        LoaderManager lm = getLoaderManager();
        if (lm != null) {
            // restartLoader drops any earlier loader 1 and its result, so each activity creation
            // queries again.
            lm.restartLoader(1, null, this);
        }
        Activity activity = getActivity();
        // Only a HomeActivity gets the up button, drawer indicator, menu and app title.
        if (activity instanceof HomeActivity) {

            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            HomeActivity ha = (HomeActivity) activity;
            ha.setDrawerIndicatorEnabled(true);
            ha.setMenuEnabled(true);
            ha.setActionBarTitle(getString(R.string.app_name));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof AlarmActionListener) {
            actionListener = (AlarmActionListener) activity;
        }
    }

    @Override
    public void onClick(View v) {
        // adapter stays null until the first load finishes; a tap before that does nothing.
        Alarm alarm = adapter != null ? adapter.alarmAt(pager.getCurrentItem()) : null;
        if (alarm != null) {
            // The sleep mode view on each page and the footer start button both use this method;
            // the view id tells them apart, and both act on the current page's alarm.
            switch (v.getId()) {
                case R.id.sleep_mode:
                    if (actionListener != null) {
                        actionListener.onAlarmChanged(alarm);
                    }
                    break;
                case R.id.action_start:
                    if (actionListener != null) {
                        actionListener.onAlarmEnabled(alarm);
                    }
                    break;
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        if (isAdded()) {
            // For an unknown id an unconfigured CursorLoader is still returned.
            CursorLoader cursorLoader = new CursorLoader(getActivity());
            switch (id) {
                case 1:
                    cursorLoader.setUri(AlarmContract.CONTENT_URI);
                    cursorLoader.setProjection(AlarmContract.PROJECTION);
                    // Highest _id first, so page 0 holds the alarm with the largest _id.
                    cursorLoader.setSortOrder("alarm._id DESC");
                    break;
            }
            loader = cursorLoader;
        }
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_pager, container, false);
        if (view != null) {
            pager = (ViewPager) view.findViewById(R.id.alarm_pager);
            // Clears any children the pager has from the layout before the footer decor is added.
            pager.removeAllViews();

            // footer is added as a decor view pinned to the bottom of the pager
            View footerView = inflater.inflate(R.layout.include_alarm_pager_footer, pager, false);
            if (footerView != null) {
                Button startButton = (Button) footerView.findViewById(R.id.action_start);
                indicator = (CirclePageIndicator) footerView.findViewById(R.id.alarm_list_indicator);

                ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
                layoutParams.width = ViewPager.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewPager.LayoutParams.WRAP_CONTENT;
                // As a decor view the footer is not a page: it stays pinned to the bottom while
                // pages scroll.
                layoutParams.isDecor = true;
                layoutParams.gravity = Gravity.BOTTOM;
                // Index -1 appends the footer after any other children.
                pager.addView(footerView, -1, layoutParams);
                startButton.setOnClickListener(this);

                FontUtils.applyTypeface(startButton, Typeface.NORMAL);
            }
        }
        return view;
    }

    @Override
    public void onDetach() {
        // Cleared so no callbacks reach an activity that is no longer attached.
        actionListener = null;
        super.onDetach();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks use raw types, so the result is cast to Cursor here.
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // empty
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        // The update goes to the alarm on the currently shown page; the TimePicker argument is not
        // used.
        Alarm alarm = adapter.alarmAt(pager.getCurrentItem());
        if (alarm != null) {
            updateHandler.updateTime(alarm, hour, minute);
        }
    }
}
