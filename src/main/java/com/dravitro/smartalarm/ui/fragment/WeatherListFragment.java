/*
 * Lists the weather forecast from now on, loaded by a CursorLoader with id 2 and shown through
 * WeatherCursorAdapter. onWeatherChanged restarts that loader. It is called by the preference
 * watcher registered in onAttach, and by ForecastRefresher, which onResume schedules for the start
 * of tomorrow and onPause cancels. Loaded cursors go through onLoadFinished and deliverCursor into
 * the adapter. A HomeActivity host gets an up arrow and the weather title while this list is
 * shown.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.dravitro.smartalarm.c.WeatherConfigCallback;
import com.dravitro.smartalarm.c.WeatherConfigListener;
import com.dravitro.smartalarm.c.WeatherType;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.contract.WeatherTable;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.smartalarm.util.TimeFormats;

public class WeatherListFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks, WeatherConfigCallback {
    private WeatherCursorAdapter adapter;
    /**
     * Registered with the default preferences in onAttach and unregistered in onDetach; it reports
     * back through onWeatherChanged.
     */
    private WeatherConfigListener preferenceWatcher = new WeatherConfigListener();

    /**
     * ForecastRefresher reposts refreshTask on this handler, so both fields stay package-visible.
     */
    Handler handler = new Handler();
    Runnable refreshTask = new ForecastRefresher(this);

    @Override
    public void onWeatherChanged() {
        LoaderManager lm = getLoaderManager();
        if (lm != null) {
            // Restarting drops the old query and builds a new one through onCreateLoader, so the
            // from-now time in the URI is taken again.
            lm.restartLoader(2, null, this);
        }
    }

    /**
     * Only loader id 2 is handled; a cursor from any other id is ignored.
     */
    public void deliverCursor(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 2:
                adapter.swapCursor(data);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter has to exist before initLoader, because a loader that already holds data can
        // deliver it to deliverCursor, which uses the adapter.
        adapter = new WeatherCursorAdapter(getActivity());
        setListAdapter(adapter);
        LoaderManager lm = getLoaderManager();
        if (lm != null) {
            lm.initLoader(2, null, this);
        }
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        if (activity instanceof HomeActivity) {
            ActionBar bar = activity.getActionBar();
            if (bar != null) {
                bar.setDisplayHomeAsUpEnabled(true);
            }
            HomeActivity ourActivity = (HomeActivity) activity;
            ourActivity.setDrawerIndicatorEnabled(false);
            ourActivity.setMenuEnabled(false);
            ourActivity.setActionBarTitle(getString(R.string.weather_title));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        preferenceWatcher.register(pref, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        // Returns null when the fragment is not added to an activity.
        if (isAdded()) {
            loader = new CursorLoader(getActivity());
            switch (id) {
                case 2:
                    // From now on, given in milliseconds; the URI carries seconds, as the dates are stored.
                    loader.setUri(WeatherTable.buildTypeDateUri(WeatherType.FORECAST, System.currentTimeMillis()));
                    loader.setProjection(WeatherTable.projection);
                    // Ascending date puts the earliest forecast at row 0, the row the adapter
                    // shows with TodayViewHolder.
                    loader.setSortOrder("weather.date ASC");
                    break;
            }
        }
        return loader;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Activity activity = getActivity();
        if (activity != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
            preferenceWatcher.unregister(pref);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        deliverCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through the activity's back handling; any other item goes to the base class.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:// Handle home, up navigation.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the daily refresh while the list is not resumed; onResume schedules it again.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: resumed 90 minutes before the start of tomorrow, the delay is 5,400,000 ms.
        Time time = TimeFormats.startOfTomorrow();
        // Pairs with removeCallbacks in onPause. ForecastRefresher reposts itself after each run.
        // The handler counts uptime, so the wall-clock midnight is turned into a delay.
        handler.postDelayed(refreshTask, time.toMillis(false) - TimeFormats.now().toMillis(false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = getListView();
        if (list != null) {
            // A transparent selector keeps pressed and focused rows from drawing a highlight over
            // the alternating row backgrounds.
            list.setSelector(android.R.color.transparent);
        }
    }
}
