/*
 * Wraps the activity's platform fragment manager for back navigation. canNavigateBack reports
 * whether the back stack has entries and navigateBack pops one. popBackStack also pops one, but
 * swallows the IllegalStateException the manager throws once it is destroyed or its state is
 * saved.
 */
package com.dravitro.smartalarm.ui.widget;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Back navigation over the activity's fragment back stack.
 */
class BackNavigator {

    private final FragmentManager fragmentManager;

    BackNavigator(Activity activity) {
        fragmentManager = activity.getFragmentManager();
    }

    boolean canNavigateBack() {
        return fragmentManager.getBackStackEntryCount() > 0;
    }

    void navigateBack() {
        fragmentManager.popBackStack();
    }

    /**
     * HomeActivity calls this from onDestroy, when the fragment manager is already destroyed and
     * throws; then there is nothing left to pop.
     */
    void popBackStack() {
        try {
            fragmentManager.popBackStack();
        } catch (IllegalStateException e) {
            // Destroyed or state saved: the back stack goes away with the activity.
        }
    }
}
