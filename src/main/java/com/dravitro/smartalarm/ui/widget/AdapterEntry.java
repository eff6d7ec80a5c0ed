/*
 * Holds one fixed list row: its view, the value getItem returns for it, and whether it is
 * selectable.
 */
package com.dravitro.smartalarm.ui.widget;

import android.view.View;

public class AdapterEntry {
    public final View view;
    public final Object data;
    public final boolean enabled;

    public AdapterEntry( View view, Object data, boolean enabled ) {
        this.view = view;
        this.data = data;
        this.enabled = enabled;
    }
}
