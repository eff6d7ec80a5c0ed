/*
 * Declares one refresh() call that takes no arguments and returns nothing.
 */
package com.dravitro.smartalarm.ui.fragment;

public interface Refreshable {
    void refresh();
}
