/*
 * Lets the user set the volume of one alarm sound through a seek bar in a dialog, picked by mode:
 * 0 is the wake-up sound on the alarm stream, and 1 is the chill-out sound on the music stream.
 * onCreateDialog reads the alarm and mode from the arguments, fills the seek bar and attaches the
 * package's button listeners. OK hands the seek bar progress to VolumeUpdateHandler, which writes
 * any change through the content resolver and dismisses the dialog when the update completes.
 * Hardware volume keys are sent to the seek bar while the dialog body has focus. The
 * package-private fields are shared with those helper classes.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.Alarm;
import com.dravitro.smartalarm.ui.widget.VolumeSeekBarView;

public class AlarmVolumeDialogFragment extends DialogFragment implements
		View.OnKeyListener {

	/**
	 * Package-private so that VolumeUpdateHandler can copy it and compare against it; it holds the
	 * values as they were when the dialog was built.
	 */
	Alarm alarm;

	VolumeSeekBarView seekBar;
	/**
	 * Created in onActivityCreated. SaveVolumeClickListener calls it when OK is pressed.
	 */
	VolumeUpdateHandler volumeHandler;
	/**
	 * Must be 0 or 1; any other value makes both onCreateDialog and saveVolume throw.
	 */
	int mode;

	public static AlarmVolumeDialogFragment newInstance(Alarm alarm, int mode) {
		final Bundle args = new Bundle();
		args.putParcelable("alarm", alarm);
		args.putInt("mode", mode);

		final AlarmVolumeDialogFragment fragment = new AlarmVolumeDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Stops the sample preview on every close: cancel, OK, back and a tap outside. seekBar is
	 * still null when no body was inflated.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (seekBar != null)
			seekBar.stopSample();
		super.onDismiss(dialog);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Context context = getActivity();
		if (context != null) {
			volumeHandler = new VolumeUpdateHandler(this,
					context.getContentResolver());
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();
		final AlertDialog dialog;
		final Bundle arguments = getArguments();
		// Without an activity, arguments or an alarm, the method returns null instead of a dialog.
		if (activity == null || arguments == null) {
			dialog = null;
		} else {
			alarm = arguments.getParcelable("alarm");
			if (alarm == null) {
				dialog = null;
			} else {
				mode = arguments.getInt("mode");
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity, getTheme());

				// Inflating through the builder's context makes the body pick up the dialog theme
				// passed in from getTheme.
				final LayoutInflater inflater = LayoutInflater.from(builder
						.getContext());
				final View body = inflater.inflate(
						R.layout.fragment_seekbar_dialog, null);
				if (body != null) {
					seekBar = (VolumeSeekBarView) body
							.findViewById(R.id.seek_bar);
					// For example, mode 1 makes the bar drive STREAM_MUSIC, start at
					// alarm.chillOut.volume and use the chill-out track as its preview sample.
					switch (mode) {
					case 0:
						seekBar.setStreamType(AudioManager.STREAM_ALARM);
						seekBar.setStreamVolume(alarm.wakeUp.volume);
						seekBar.setSampleUri(alarm.wakeUp.musicTrackUri);
						break;
					case 1:
						seekBar.setStreamType(AudioManager.STREAM_MUSIC);
						seekBar.setStreamVolume(alarm.chillOut.volume);
						seekBar.setSampleUri(alarm.chillOut.musicTrackUri);
						break;
					default:
						throw new IllegalStateException();
					}
					// The body must be focusable in touch mode and hold focus, or key events would
					// never reach onKey.
					body.setOnKeyListener(this);
					body.setFocusableInTouchMode(true);
					body.requestFocus();

					builder.setView(body);
				}

				// Cancel writes nothing, while OK passes the current progress to the update
				// handler.
				builder.setNegativeButton(android.R.string.cancel,
						new CancelClickListener(this));
				builder.setPositiveButton(android.R.string.ok,
						new SaveVolumeClickListener(this));
				builder.setTitle(getString(R.string.alarm_volume));
				dialog = builder.create();
			}
		}
		return dialog;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		final boolean handled;
		if (seekBar == null) {
			handled = true;
		} else {
			// Only the down event changes the volume, but down and up are both reported as
			// handled, so the key does not fall through to the default volume handling.
			final boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (down)
					seekBar.adjustVolume(1);
				handled = true;
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (down)
					seekBar.adjustVolume(-1);
				handled = true;
				break;
			case KeyEvent.KEYCODE_VOLUME_MUTE:
				if (down)
					seekBar.toggleMute();
				handled = true;
				break;
			// Any other key, such as back, is left to normal handling.
			default:
				handled = false;
			}
		}
		return handled;
	}
}
