/*
 * Shows a single-choice dialog of durations for either the wake-up phase (mode 0) or the chill-out
 * phase (mode 1) of an alarm, with the alarm's current duration preselected. The alarm and mode
 * travel in the fragment arguments and are read back in onCreateDialog. onActivityCreated builds
 * the DurationUpdateHandler, which the choice listener then uses to store the picked duration. The
 * display-name array and the value array are read by the same index, so a position in the list
 * maps to a duration by position alone.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.Alarm;

public class AlarmChillOutDialogFragment extends DialogFragment {

    DurationUpdateHandler handler;

    Alarm alarm;

    int mode;

    /**
     * Parses each entry of the values array as an int and returns the index of the first one equal
     * to value. If nothing matches, it falls back to 0, so an unknown duration preselects the
     * first item. For a values array {"5","10","15"} and value 10, the loop returns 1.
     */
    private int findValueIndex(int value) {
        int result = 0;
        final String[] values = getResources().getStringArray(R.array.pref_chill_out_values);
        for (int i = 0; i < values.length; i++) {
            // Integer.valueOf throws NumberFormatException if an entry is not numeric.
            final int dur = Integer.valueOf(values[i]);
            if (value == dur) {
                result = i;
                break;
            }
        }
        return result;
    }

    public static AlarmChillOutDialogFragment newInstance(Alarm alarm, int mode) {

        final Bundle args = new Bundle();
        args.putParcelable("alarm", alarm);
        args.putInt("mode", mode);

        final AlarmChillOutDialogFragment dialogFragment = new AlarmChillOutDialogFragment();
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    /**
     * Maps a clicked list position back to its numeric duration; an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    final int getDurationValue(int index) {
        return Integer.valueOf(getResources().getStringArray(R.array.pref_chill_out_values)[index]);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Context context = getActivity();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }

        // The choice listener dereferences this handler on click, so it must have been created
        // here before any item is chosen.
        handler = new DurationUpdateHandler(this, context.getContentResolver());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Stays null when there is no activity, no arguments or no alarm.
        Dialog result = null;

        final Activity activity = getActivity();
        final Bundle arguments = getArguments();
        if (activity != null && arguments != null) {

            alarm = arguments.getParcelable("alarm");
            mode = arguments.getInt("mode");
            if (alarm == null) {
                result = null;
            }
            else {

                // model
                int currentDur = 0;
                // Only modes 0 and 1 are accepted; any other mode fails fast with
                // IllegalStateException.
                switch (mode) {

                    case 0:
                        currentDur = alarm.wakeUp.duration;
                        break;
                    case 1:
                        currentDur = alarm.chillOut.duration;
                        break;
                    default:
                        throw new IllegalStateException();
                }

                // view
                final AlertDialog.Builder builder =
                    new AlertDialog.Builder(activity, getTheme())
                        .setSingleChoiceItems(getResources().getStringArray(R.array.pref_chill_out_display_names),
                                              findValueIndex(currentDur),
                                              new ChillOutChoiceListener(this))
                        .setNegativeButton(android.R.string.cancel, new ChillOutCancelListener(this))
                        .setTitle(R.string.duration);

                result = builder.create();
            }
        }

        return result;
    }
}
