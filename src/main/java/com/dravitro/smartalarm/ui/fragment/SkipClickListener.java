/*
 * Dismisses the rating dialog from its skip button; the fragment's onDismiss then records the skip
 * through RateState.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.DialogInterface;

class SkipClickListener implements
		android.content.DialogInterface.OnClickListener {

	final RateAppDialogFragment dialog;

	SkipClickListener(RateAppDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
	}
}
