/*
 * Receives requests to show a new tagged fragment, to show the current one again, or to open
 * support.
 */
package com.dravitro.smartalarm.ui.widget;

import android.app.Fragment;
import android.os.Bundle;

public interface FragmentSwitcher {

    void switchFragment(Fragment fragment, String tag, Bundle arguments, boolean addToBackStack);
    void reselectFragment(String menuFragmentTag, Bundle arguments);
    void openSupport();
}
