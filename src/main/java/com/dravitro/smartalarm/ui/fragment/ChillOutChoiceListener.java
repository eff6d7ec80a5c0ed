/*
 * Stores the duration chosen in the chill-out dialog by converting the clicked index into its
 * duration value and passing it to the fragment's handler, which must already exist.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.DialogInterface;

class ChillOutChoiceListener implements DialogInterface.OnClickListener {

    final AlarmChillOutDialogFragment fragment;

    ChillOutChoiceListener(AlarmChillOutDialogFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.handler.updateDuration(fragment.getDurationValue(which));
    }
}
