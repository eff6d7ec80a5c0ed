/*
 * Handles the complain button of the rating dialog. It records the press through RateState and
 * hands over a ComplainRunnable, which, when run, starts the stored intent and dismisses the
 * dialog.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dravitro.smartalarm.c.RateState;

class ComplainClickListener implements
		android.content.DialogInterface.OnClickListener {

	/**
	 * Package-private because ComplainRunnable reads all three fields.
	 */
	final RateAppDialogFragment dialog;
	final Context context;
	final Intent intent;

	ComplainClickListener(RateAppDialogFragment dialog, Context context,
			Intent intent) {
		this.dialog = dialog;
		this.context = context;
		this.intent = intent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		RateState.recordPressed(context, new ComplainRunnable(this));
	}
}
