/*
 * Passes the seek bar's current progress to the fragment's VolumeUpdateHandler when OK is pressed;
 * the handler writes it only if it differs from the stored volume.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.DialogInterface;

class SaveVolumeClickListener implements
		android.content.DialogInterface.OnClickListener {

	final AlarmVolumeDialogFragment dialog;

	SaveVolumeClickListener(AlarmVolumeDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.volumeHandler.saveVolume(this.dialog.seekBar.getProgress());
	}
}
