/*
 * A drawer listener that holds its owning panel and overrides no callbacks.
 */
package com.dravitro.smartalarm.ui.widget;

import android.support.v4.widget.DrawerLayout;

class DrawerStateListener extends DrawerLayout.SimpleDrawerListener {
    final AlarmSettingsPanel owner;
    DrawerStateListener(AlarmSettingsPanel owner) {
        this.owner = owner;
    }
}
