/*
 * Rebuilds the SlidingTabView's tabs through populateTabs each time the observed adapter reports a
 * change.
 */
package com.dravitro.smartalarm.ui.widget;

import android.database.DataSetObserver;

class TabsAdapterObserver  extends DataSetObserver {
    final SlidingTabView tabView;

    TabsAdapterObserver(SlidingTabView tabView) {
        this.tabView = tabView;
    }

    @Override
    public void onChanged() {
        tabView.populateTabs();
    }
}
