/*
 * Lets the user edit an alarm's custom sleep mode and stores each change as it is made.
 * onCreateView finds the switch, radio and row views and leaves the rows without click listeners.
 * onActivityCreated takes the alarm from the arguments and copies its sleep mode into the views.
 * Only after that does it attach the row listeners and create the update handler. Each row click
 * changes one view, re-applies the rules that tie the alarm mode to the phase and noise switches,
 * and reads the views back into a fresh SleepMode. A write starts when that mode differs from the
 * stored one, and the accept and cancel menu items hand over to the host's Refreshable.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravitro.smartalarm.c.AlarmMode;
import com.dravitro.smartalarm.c.SleepModeType;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.provider.domain.SleepMode;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.smartalarm.util.FontUtils;

/**
 * Edits the custom sleep mode of the alarm given in the arguments: phase and noise switches plus
 * three mutually exclusive alarm mode rows. Changes are read back from the views, and the alarm
 * is written only when the result differs from the stored mode.
 */
public class CustomSleepModeFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Stores the alarm under the "alarm" key that onActivityCreated reads back. Without that
     * alarm, the rows never get listeners and the screen does nothing.
     */
    public static Bundle createArguments(final Alarm alarm) {
        final Bundle result = new Bundle();
        result.putParcelable("alarm", alarm);
        return result;
    }

    /**
     * Shared fallback for when no Refreshable activity is attached, so listener is never null.
     */
    private static final Refreshable defaultListener = new EmptyRefreshable();
    private Refreshable listener = defaultListener;

    /**
     * Alarm taken from the arguments; its sleepMode is the baseline that notifySettingsChanged
     * compares the edited views against.
     */
    Alarm alarm;
    /**
     * Created only once a non-null alarm has been loaded; while it is null, notifySettingsChanged
     * starts no write.
     */
    SleepModeUpdateHandler updateHandler;

    private CheckBox phaseSwitch;
    private CheckBox noiseSwitch;
    private View bestPhaseContainer;
    private RadioButton noAlarmRadio;
    private RadioButton setTimeRadio;
    private RadioButton bestPhaseRadio;

    private View phaseRow;
    private View noiseRow;
    private View noAlarmRow;
    private View setTimeRow;
    private View bestPhaseRow;

    /**
     * Sets the radio first, then runs applySettings, which may move that radio, and then sets both
     * switches. Listeners are attached last, so no click can reach onClick before alarm is set.
     */
    private void applyAlarmToViews() {
        final SleepMode sleepMode = alarm.sleepMode;
        switch (sleepMode.alarmMode) {
            case NO_ALARM:
                selectAlarmMode(noAlarmRadio.getId());
                break;
            case SET_TIME:
                selectAlarmMode(setTimeRadio.getId());
                break;
            case BEST_PHASE:
                selectAlarmMode(bestPhaseRadio.getId());
                break;
            default:
                Log.e(null, "Unknown SleepMode [" + sleepMode + "]");
                break;
        }
        applySettings(sleepMode);
        phaseSwitch.setChecked(sleepMode.phase);
        noiseSwitch.setChecked(sleepMode.noise);
        setSwitchCheckListeners(this);
        setRowClickListeners(this);
    }

    /**
     * Checks the radio whose id matches and unchecks the other two, so at most one stays selected.
     * An id that matches none of them clears all three.
     */
    private void selectAlarmMode(final int alarmModeId) {
        noAlarmRadio.setChecked(alarmModeId == noAlarmRadio.getId());
        setTimeRadio.setChecked(alarmModeId == setTimeRadio.getId());
        bestPhaseRadio.setChecked(alarmModeId == bestPhaseRadio.getId());
    }

    /**
     * onCreateView passes null here to leave the rows inert until applyAlarmToViews passes this
     * fragment.
     */
    private void setRowClickListeners(final View.OnClickListener listener) {
        phaseRow.setOnClickListener(listener);
        noiseRow.setOnClickListener(listener);
        noAlarmRow.setOnClickListener(listener);
        setTimeRow.setOnClickListener(listener);
        bestPhaseRow.setOnClickListener(listener);
    }

    private void setSwitchCheckListeners(final CompoundButton.OnCheckedChangeListener listener) {
        // the switches get no check listener; their rows handle the clicks
    }

    /**
     * Applies the mode rules to the radios. Without phase, best phase cannot stay selected, and
     * with neither phase nor noise, no alarm cannot either; both fall back to set time. E.g. with
     * phase off, noise off and no alarm checked, the set-time radio becomes checked and the
     * no-alarm row is disabled. The mode object itself is not changed, which is why callers read
     * the views again afterwards.
     */
    private void applySettings(final SleepMode mode) {
        if (!mode.isPhase()) {
            if (mode.alarmMode == AlarmMode.BEST_PHASE) {
                selectAlarmMode(setTimeRadio.getId());
            }
            if (!mode.isNoise()) {
                if (mode.alarmMode == AlarmMode.NO_ALARM) {
                    selectAlarmMode(setTimeRadio.getId());
                }
            }
        }

        // The no-alarm row is enabled only while phase or noise is on, and the best-phase view
        // only while phase is on.
        noAlarmRow.setEnabled(mode.isPhase() || mode.isNoise());
        bestPhaseContainer.setEnabled(mode.isPhase());
    }

    /**
     * Builds a throwaway SleepMode from the views only so applySettings can check the current
     * switch states.
     */
    private void readSettingsAndApply() {
        final SleepMode sleepMode = new SleepMode();
        readSettingsInto(sleepMode);
        applySettings(sleepMode);
    }

    /**
     * Fills the caller's SleepMode from the current views. It throws IllegalStateException,
     * through selectedAlarmMode, when no radio is checked.
     */
    final void readSettingsInto(final SleepMode sleepMode) {
        // settings edited on this screen always form a custom mode
        sleepMode.type = SleepModeType.CUSTOM;
        sleepMode.phase = phaseSwitch.isChecked();
        sleepMode.noise = noiseSwitch.isChecked();
        sleepMode.alarmMode = selectedAlarmMode();
    }

    /**
     * Tests the radios in the order no alarm, set time, best phase and returns the mode of the
     * first one checked. It throws when none is checked, which is the state selectAlarmMode leaves
     * when given an id that matches no radio.
     */
    private AlarmMode selectedAlarmMode() {
        AlarmMode result;
        if (noAlarmRadio.isChecked()) {
            result = AlarmMode.NO_ALARM;
        } else if (setTimeRadio.isChecked()) {
            result = AlarmMode.SET_TIME;
        } else if (bestPhaseRadio.isChecked()) {
            result = AlarmMode.BEST_PHASE;
        } else {
            throw new IllegalStateException();
        }
        return result;
    }

    /**
     * Reads the views again because applySettings may have moved the radio. A write starts only
     * when the result is not equal to the stored mode, so a click that ends in the same state
     * writes nothing.
     */
    private void notifySettingsChanged() {
        final SleepMode changedMode = new SleepMode();
        readSettingsInto(changedMode);
        if (updateHandler != null && !alarm.sleepMode.equals(changedMode)) {
            updateHandler.updateSleepMode();
        }
    }

    /**
     * Needs onCreateView to have run, since applyAlarmToViews uses the views found there. If the
     * arguments or the alarm are missing, the rows get no listeners and no handler is created.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();
        // Fails at once when detached, because the content resolver and the action bar both come
        // from the activity.
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }

        final Bundle arguments = getArguments();
        if (arguments != null) {

            alarm = arguments.getParcelable("alarm");
            if (alarm != null) {
                applyAlarmToViews();
                updateHandler = new SleepModeUpdateHandler(this, activity.getContentResolver());

                // Under HomeActivity this screen shows an up arrow instead of the drawer
                // indicator, disables the menu and sets its own title.
                if (activity instanceof HomeActivity) {

                    final ActionBar actionBar = activity.getActionBar();
                    if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                    }

                    final HomeActivity homeActivity = ((HomeActivity) activity);
                    homeActivity.setDrawerIndicatorEnabled(false);
                    homeActivity.setMenuEnabled(false);
                    homeActivity.setActionBarTitle(getString(R.string.custom_mode_title));
                }
            }
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // The activity becomes the refresh target only if it implements Refreshable; otherwise the
        // default stays.
        if (activity instanceof Refreshable) {
            listener = (Refreshable) activity;
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        switch (compoundButton.getId()) {

            case R.id.custom_sleep_mode_phase_switch:
                readSettingsAndApply();
                notifySettingsChanged();
                break;
            case R.id.custom_sleep_mode_noise_switch:
                readSettingsAndApply();
                notifySettingsChanged();
                break;
        }
    }

    /**
     * Each row click changes exactly one view and then runs two steps in this order:
     * readSettingsAndApply lets the rules move the radio, and notifySettingsChanged stores the
     * result. E.g. turning phase off while best phase is checked moves the radio to set time
     * before the write, so the stored mode has phase off and set time.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {

            case R.id.custom_sleep_mode_phase:
                phaseSwitch.toggle();
                readSettingsAndApply();
                notifySettingsChanged();
                break;

            case R.id.custom_sleep_mode_noise:
                noiseSwitch.toggle();
                readSettingsAndApply();
                notifySettingsChanged();
                break;

            case R.id.alarm_mode_no_alarm:
                selectAlarmMode(noAlarmRadio.getId());
                readSettingsAndApply();
                notifySettingsChanged();
                break;

            case R.id.alarm_mode_best_phase:
                selectAlarmMode(bestPhaseRadio.getId());
                readSettingsAndApply();
                notifySettingsChanged();
                break;

            case R.id.alarm_mode_set_time:
                selectAlarmMode(setTimeRadio.getId());
                readSettingsAndApply();
                notifySettingsChanged();
                break;

        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called on this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.custom_sleep_mode, menu);
    }

    /**
     * Finds every view and clears the row listeners; the views get their state and listeners
     * later, in onActivityCreated.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_mode_custom, container, false);

        if (view != null) {

            phaseSwitch = (CheckBox) view.findViewById(R.id.custom_sleep_mode_phase_switch);
            noiseSwitch = (CheckBox) view.findViewById(R.id.custom_sleep_mode_noise_switch);
            // bestPhaseContainer is looked up with the same id as bestPhaseRow, so disabling it in
            // applySettings disables the best-phase row.
            bestPhaseContainer = view.findViewById(R.id.alarm_mode_best_phase);
            noAlarmRadio = (RadioButton) view.findViewById(R.id.alarm_mode_no_alarm_icon);
            setTimeRadio = (RadioButton) view.findViewById(R.id.alarm_mode_set_time_icon);
            bestPhaseRadio = (RadioButton) view.findViewById(R.id.alarm_mode_best_phase_icon);

            phaseRow = view.findViewById(R.id.custom_sleep_mode_phase);
            noiseRow = view.findViewById(R.id.custom_sleep_mode_noise);
            noAlarmRow = view.findViewById(R.id.alarm_mode_no_alarm);
            setTimeRow = view.findViewById(R.id.alarm_mode_set_time);
            bestPhaseRow = view.findViewById(R.id.alarm_mode_best_phase);

            setSwitchCheckListeners(null);
            setRowClickListeners(null);

            FontUtils.applyTypeface((TextView) view.findViewById(R.id.custom_sleep_mode_disturbances), Typeface.NORMAL);
            FontUtils.applyTypeface((TextView) view.findViewById(R.id.custom_sleep_mode_alarm_mode), Typeface.NORMAL);
            FontUtils.applyTypeface((TextView) view.findViewById(R.id.custom_sleep_mode_phase_title), Typeface.NORMAL);
            FontUtils.applyTypeface((TextView) view.findViewById(R.id.custom_sleep_mode_noise_title), Typeface.NORMAL);
            FontUtils.applyTypeface((TextView) view.findViewById(R.id.alarm_mode_no_alarm_title), Typeface.NORMAL);
            FontUtils.applyTypeface((TextView) view.findViewById(R.id.alarm_mode_set_time_title), Typeface.NORMAL);
            FontUtils.applyTypeface((TextView) view.findViewById(R.id.alarm_mode_best_phase_title), Typeface.NORMAL);

        }

        return view;
    }

    /**
     * Drops the activity reference, so menu handling after detach goes to the default listener.
     */
    @Override
    public void onDetach() {
        listener = defaultListener;
        super.onDetach();
    }

    /**
     * Up acts as back, and both accept and cancel ask the host to refresh. These three ids return
     * true; any other id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean shouldCallItem = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
                break;

            case R.id.action_cancel:
            case R.id.action_accept:
                listener.refresh();
                break;

            default:
                shouldCallItem = false;
                break;
        }

        return shouldCallItem || super.onOptionsItemSelected(item);
    }

}
