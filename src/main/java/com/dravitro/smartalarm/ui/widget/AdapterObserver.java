/*
 * Passes the wrapped adapter's change events on to HeaderFooterAdapter's own observers. On a
 * change it first rebuilds the inline entries, so counts and positions already match the new data
 * when observers query them.
 */
package com.dravitro.smartalarm.ui.widget;

import android.database.DataSetObserver;

class AdapterObserver extends DataSetObserver {

    final HeaderFooterAdapter adapter;

    AdapterObserver(HeaderFooterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.rebuildInlineEntries();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        adapter.notifyDataSetInvalidated();
    }
}
