/*
 * Shows the ringing-alarm screen: a clock face chosen by the alarm's watch type, plus stop and
 * snooze buttons that each broadcast an intent carrying the alarm. The alarm travels as a
 * parcelable argument under the key "alarm", which newInstance or createArguments sets.
 * onCreateView runs first in the fragment lifecycle, so it captures the two view stubs and wires
 * the buttons. onActivityCreated then reads the argument and inflates the stub that matches
 * alarm.currentWatch. onClick later reads the stored alarm to build the broadcast.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;

import com.dravitro.smartalarm.app.AlertDismissReceiver;
import com.dravitro.smartalarm.app.AlertSnoozeReceiver;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.ui.widget.AnalogClock;
import com.dravitro.smartalarm.ui.widget.DigitalClockView;
import com.dravitro.smartalarm.util.FontUtils;

public class AlarmAlertFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onActivityCreated from the arguments and read by onClick; it stays null until then,
	 * or when no arguments were given.
	 */
	private Alarm alarm;
	/**
	 * Captured in onCreateView. A ViewStub can be inflated only once, so onActivityCreated
	 * inflates only the one of the two that matches the alarm's watch.
	 */
	private ViewStub analogClockStub;
	private ViewStub digitalClockStub;

	public static AlarmAlertFragment newInstance(Alarm alarm) {
		final AlarmAlertFragment fragment = new AlarmAlertFragment();
		final Bundle args = createArguments(alarm);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Public so that callers who attach the fragment themselves can build the same bundle; the key
	 * must match the one onActivityCreated reads.
	 */
	public static Bundle createArguments(Alarm alarm) {
		final Bundle args = new Bundle();
		args.putParcelable("alarm", alarm);
		return args;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Bundle arguments = getArguments();
		if (arguments != null) {
			alarm = arguments.getParcelable("alarm");

			final Activity activity = getActivity();
			final View body;
			if (activity == null) {
				throw new IllegalStateException("Fragment " + this
						+ " not attached to Activity");
			} else {
				// Only ANALOG and DIGITAL are handled here; for any other watch value neither stub
				// is inflated.
				switch (alarm.currentWatch) {
				case ANALOG:
					body = analogClockStub.inflate();
					final AnalogClock analogClock = (AnalogClock) body
							.findViewById(R.id.analog_clock);
					analogClock.setAlarm(alarm, true);
					break;
				case DIGITAL:
					// For the digital clock, the wake-up window setting is read and passed on.
					final int wakeUpWindow = SettingsFragment.getWakeUpWindow(
							activity, 0);
					body = digitalClockStub.inflate();
					final DigitalClockView digitalClock = (DigitalClockView) body
							.findViewById(R.id.digital_clock);
					digitalClock.setAlarm(alarm, true, wakeUpWindow);
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// getActivity returns null once the fragment is detached, so a late click sends nothing.
		final Context context = getActivity();
		if (context != null) {
			final Intent intent;
			// Both actions only send a broadcast: the receivers decide what stop and snooze do,
			// and this fragment does not close itself.
			switch (view.getId()) {
			case R.id.action_stop:
				intent = AlertDismissReceiver.newIntent(context, alarm);
				context.sendBroadcast(intent);
				break;
			case R.id.action_snooze:
				intent = AlertSnoozeReceiver.createIntent(context, alarm);
				context.sendBroadcast(intent);
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View body = inflater.inflate(R.layout.fragment_alert, container,
				false);
		if (body != null) {

			// Low-profile mode dims the system bars while the alert is on screen.
			body.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			this.analogClockStub = (ViewStub) body
					.findViewById(R.id.stub_watch_analog);
			this.digitalClockStub = (ViewStub) body
					.findViewById(R.id.stub_watch_digital);

			// Both buttons share this fragment as their listener, and onClick tells them apart by
			// view id.
			final Button stop = (Button) body.findViewById(R.id.action_stop);
			final Button snooze = (Button) body.findViewById(R.id.action_snooze);
			stop.setOnClickListener(this);
			snooze.setOnClickListener(this);
			FontUtils.applyTypeface(stop, 0);
			FontUtils.applyTypeface(snooze, 0);
		}
		return body;
	}
}
