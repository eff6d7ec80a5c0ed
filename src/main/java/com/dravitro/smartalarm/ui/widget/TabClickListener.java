/*
 * A click listener tied to one tab index: it writes that index into the SlidingTabView's
 * selectedPosition, scrolls to it, refreshes the tabs, then notifies the optional listener.
 */
package com.dravitro.smartalarm.ui.widget;

import android.view.View;

class TabClickListener implements View.OnClickListener {


    final SlidingTabView tabView;
    final int index;

    TabClickListener(SlidingTabView tabView, int i) {
        this.tabView = tabView;
        index = i;
    }

    @Override
    public void onClick(View view) {
        tabView.selectedPosition = index;
        // Offset 0 scrolls to the tab's own position.
        tabView.scrollToTab(tabView.selectedPosition, 0);
        tabView.updateTabs();
        if (tabView.onTabSelectedListener != null) {
            tabView.onTabSelectedListener.onTabSelected(index);
        }
    }
}
