/*
 * Lists every sleep mode type for the alarm passed in the arguments and checks the alarm's current
 * type. A click builds an updated alarm from the original. If it differs, the change is written
 * through AlarmUpdateHandler, which calls the listener when done; otherwise the listener is called
 * at once. Either way, CUSTOM leads to editCustomMode and any other type to selectPresetMode. The
 * listener is the attached activity when it implements SleepModeListener, and an empty default
 * otherwise.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListFragment;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.dravitro.smartalarm.c.SleepModeType;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.ui.HomeActivity;

public class SleepModeListFragment extends ListFragment {

    private static final SleepModeListener DEFAULT_LISTENER = new EmptySleepModeListener();

    public static Bundle createArguments(final Alarm alarm) {
        final Bundle result = new Bundle();
        result.putParcelable("alarm", alarm);
        return result;
    }

    private Alarm alarm;
    /**
     * Package-visible because AlarmUpdateHandler calls it when a write completes.
     */
    SleepModeListener listener = DEFAULT_LISTENER;
    /**
     * Null until arguments arrive; while it is null, list clicks do nothing.
     */
    private AsyncQueryHandler queryHandler;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Context context = getActivity();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }

        final Bundle arguments = getArguments();
        if (arguments != null) {
            alarm = arguments.getParcelable("alarm");
            queryHandler = new AlarmUpdateHandler(this, context.getContentResolver());

            ListView listView = getListView();
            if (listView != null) {
                // The adapter lists the SleepModeType values in declaration order, so indexOfMode
                // maps the alarm's type to its row.
                final SleepModeTypeAdapter adapter = new SleepModeTypeAdapter(context);
                setListAdapter(adapter);
                listView.setItemChecked(adapter.indexOfMode(alarm.sleepMode.type), true);
            }

            final Activity activity = getActivity();
            if (activity instanceof HomeActivity) {

                final ActionBar actionBar = activity.getActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }

                final HomeActivity homeActivity = ((HomeActivity) activity);
                homeActivity.setDrawerIndicatorEnabled(false);
                homeActivity.setMenuEnabled(false);
                homeActivity.setActionBarTitle(getString(R.string.sleep_mode_title));
            }

        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        if (activity instanceof SleepModeListener) {
            listener = (SleepModeListener) activity;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        // Callbacks after detach go to the empty listener, not to the old activity.
        listener = DEFAULT_LISTENER;
        super.onDetach();
    }

    /**
     * Clicks are handled only while the fragment is added and the handler exists; updated is
     * compared against alarm to decide whether anything needs storing.
     */
    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        if (isAdded()) {
            final SleepModeType mode = ((SleepModeTypeAdapter) l.getAdapter()).modeAt(position);

            if (queryHandler != null) {
                Alarm updated = new Alarm(alarm);
                // Picking a preset, or moving to CUSTOM from a preset, resets all four fields to
                // the picked type's defaults. Picking CUSTOM while the alarm is already custom
                // keeps its phase, noise and alarm mode. E.g. a custom alarm with noise off that
                // is clicked on CUSTOM stays equal, so nothing is written and the editor opens
                // directly.
                if (mode != SleepModeType.CUSTOM || updated.sleepMode.type != SleepModeType.CUSTOM) {
                    updated.sleepMode.type = mode;
                    updated.sleepMode.phase = mode.isPhase();
                    updated.sleepMode.noise = mode.isNoise();
                    updated.sleepMode.alarmMode = mode.getAlarmMode();
                }

                if (!alarm.equals(updated)) {
                    // Token 1 marks a CUSTOM pick and token 2 a preset, matching the cases in
                    // AlarmUpdateHandler. The updated alarm is passed as the cookie, and the write
                    // uses its Uri and the values from getChangedValues against alarm, with no
                    // selection.
                    final int token = SleepModeType.CUSTOM == mode ? 1 : 2;
                    queryHandler.startUpdate(token, updated, updated.getUri(), updated.getChangedValues(alarm), null, null);
                } else {
                    // There is nothing to store, so the listener is called right away, with the
                    // same outcome a finished write would give.
                    switch (mode) {

                        case CUSTOM:
                            listener.editCustomMode(updated);
                            break;

                        default:
                            listener.selectPresetMode();
                            break;
                    }
                }

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            case android.R.id.home:
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Single choice mode lets setItemChecked in onActivityCreated mark the current type, since
     * onViewCreated runs first.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView listView = getListView();
        if (listView != null) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setSelector(R.drawable.list_selector_transparent_inset);
            listView.setDivider(getResources().getDrawable(R.drawable.list_divider_inset));
        }
    }

}
