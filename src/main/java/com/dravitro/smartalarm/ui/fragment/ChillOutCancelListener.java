/*
 * Dialog button handler that dismisses the fragment it was built with. Neither dialog nor which is
 * read, so any button can use it.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.DialogInterface;

/**
 * Cancel only dismisses the dialog, and nothing is written to the alarm.
 */
class ChillOutCancelListener implements DialogInterface.OnClickListener {

    final AlarmChillOutDialogFragment fragment;

    ChillOutCancelListener(AlarmChillOutDialogFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dismiss();
    }
}
