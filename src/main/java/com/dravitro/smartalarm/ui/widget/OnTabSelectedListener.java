/*
 * Callback that receives the index of a tab the user clicked.
 */
package com.dravitro.smartalarm.ui.widget;

public interface OnTabSelectedListener {

    void onTabSelected(int index);
}
