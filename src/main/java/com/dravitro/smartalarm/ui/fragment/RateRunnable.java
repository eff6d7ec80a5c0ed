/*
 * Starts the rate intent from its listener, logs any failure to start it, and dismisses the rating
 * dialog in either case.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.util.Log;

class RateRunnable implements Runnable {
	final RateClickListener clickListener;
	RateRunnable(RateClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void run() {
		try {
			clickListener.context.startActivity(clickListener.intent);
		} catch (Exception e) {
			Log.e(null, null, e);
		}
		clickListener.dialog.dismiss();
	}
}
