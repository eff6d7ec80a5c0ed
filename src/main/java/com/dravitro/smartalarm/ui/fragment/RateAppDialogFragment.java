/*
 * Asks the user to rate the app, with rate, complain and skip buttons. Rate starts a view intent
 * built from the market_url string and the package name, and complain starts an email share
 * intent. Both go through RateState.recordPressed with a runnable that starts the intent and
 * dismisses the dialog. Each dismissal while the fragment is attached and has arguments ends in
 * onDismiss, which calls RateState.recordSkip with the mode from the arguments.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;

import com.dravitro.smartalarm.c.RateState;
import com.dravitro.smartalarm.googleplay.paid.R;

public class RateAppDialogFragment extends DialogFragment {

	/**
	 * The mode is used only to be passed to RateState.recordSkip when the dialog is dismissed.
	 */
	public static RateAppDialogFragment newInstance(int mode) {
		final Bundle args = new Bundle();
		args.putInt("mode", mode);

		final RateAppDialogFragment dialog = new RateAppDialogFragment();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Context context = getActivity();
		final Bundle arguments = getArguments();
		final AlertDialog dialog;
		if (context == null || arguments == null) {
			dialog = null;
		} else {
			// The email subject is formatted with the device model.
			final Intent complainIntent = ShareCompat.IntentBuilder.from(getActivity()).setType("text/plain")
					.addEmailTo("support@vendor.example").setSubject(getString(R.string.support_email_subject, Build.MODEL)).getIntent();
			// NEW_TASK opens the view in its own task, and EXCLUDE_FROM_RECENTS keeps that task
			// out of the recents list.
			final Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(context.getString(R.string.market_url, "com.dravitro.smartalarm.googleplay.paid"))).setFlags(
					Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
							| Intent.FLAG_ACTIVITY_NEW_TASK);

			final AlertDialog.Builder builder = new AlertDialog.Builder(context, getTheme());
			builder.setPositiveButton(R.string.rate_app_rate, new RateClickListener(this, context, rateIntent));
			builder.setNeutralButton(R.string.rate_app_complain, new ComplainClickListener(this, context, complainIntent));
			builder.setNegativeButton(R.string.rate_app_skip, new SkipClickListener(this));
			builder.setTitle(R.string.rate_app_title);
			builder.setMessage(R.string.rate_app_message);
			dialog = builder.create();
		}
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// This runs after every close, including one that follows rate or complain, so RateState
		// gets a skip record each time the dialog goes away.
		super.onDismiss(dialog);

		final Activity context = getActivity();
		final Bundle arguments = getArguments();
		if (context != null && arguments != null) {
			final int mode = arguments.getInt("mode");
			RateState.recordSkip(context, mode);
		}
	}
}
