/*
 * Handles the rate button. It records the press through RateState and passes a RateRunnable which,
 * when run, starts the stored view intent and dismisses the rating dialog.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dravitro.smartalarm.c.RateState;

class RateClickListener implements android.content.DialogInterface.OnClickListener {
	/**
	 * Package-private so that RateRunnable can read all three fields.
	 */
	final RateAppDialogFragment dialog;
	final Context context;
	final Intent intent;

	RateClickListener(RateAppDialogFragment dialog, Context context, Intent intent) {
		this.dialog = dialog;
		this.context = context;
		this.intent = intent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		RateState.recordPressed(context, new RateRunnable(this));
	}
}
