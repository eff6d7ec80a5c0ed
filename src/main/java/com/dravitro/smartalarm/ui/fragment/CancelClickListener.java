/*
 * Closes the given volume dialog fragment from its cancel button without writing any volume.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.DialogInterface;

class CancelClickListener implements
		android.content.DialogInterface.OnClickListener {

	final AlarmVolumeDialogFragment dialog;

	CancelClickListener(AlarmVolumeDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
	}
}
