/*
 * HomeActivity.switchFragment hands this to RateState.requestRateDecision. When a decision
 * arrives, it shows a RateAppDialogFragment built from that decision under the "app_rate_dialog"
 * tag.
 */
package com.dravitro.smartalarm.ui;

import android.app.FragmentManager;

import com.dravitro.smartalarm.c.RateDecisionListener;
import com.dravitro.smartalarm.ui.fragment.RateAppDialogFragment;

class AppRateListener implements RateDecisionListener {
    final HomeActivity activity;
    final FragmentManager fragmentManager;

    AppRateListener(HomeActivity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onRateDecided(int decision) {
        RateAppDialogFragment.newInstance(decision).show(fragmentManager, "app_rate_dialog");
    }
}
