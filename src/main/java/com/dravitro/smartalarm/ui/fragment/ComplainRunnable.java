/*
 * Starts the complaint intent held by its listener, then dismisses the rating dialog.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.util.Log;

class ComplainRunnable implements Runnable {
	final ComplainClickListener clickListener;

	ComplainRunnable(ComplainClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void run() {
		// A failure to start, such as no activity able to handle the intent, is only logged, so
		// the dismiss below still runs.
		try {
			clickListener.context.startActivity(clickListener.intent);
		} catch (Exception e) {
			Log.e(null, null, e);
		}
		clickListener.dialog.dismiss();
	}
}
