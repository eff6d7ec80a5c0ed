/*
 * Holds a horizontal LinearLayout of tab views inside a HorizontalScrollView. setAdapter registers
 * a data observer and calls populateTabs. populateTabs asks the adapter for every tab view and
 * gives each a TabClickListener with its position. It then refreshes the selection marks and
 * reports the selection to the listener.
 */
package com.dravitro.smartalarm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling strip with one tab per adapter item. The tab views come from the
 * adapter and are rebuilt whenever its data changes.
 */
public class SlidingTabView extends HorizontalScrollView {

    private final LinearLayout tabStrip;
    private ListAdapter adapter;

    /**
     * Written by TabClickListener before it notifies the listener.
     */
    int selectedPosition;

    OnTabSelectedListener onTabSelectedListener;

    public SlidingTabView(Context context, AttributeSet attrs) {
        super(context, attrs);

        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        // The strip wraps its content width so that a row of tabs wider than the view can scroll.
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTabListener(OnTabSelectedListener listener) {
        onTabSelectedListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new TabsAdapterObserver(this));
        populateTabs();
    }

    /**
     * Scrolls so the tab's left edge, moved by offset pixels, is at the left of the strip.
     */
    void scrollToTab(int position, int offset) {
        final View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // getChildAt gives null for a position outside the strip, so such a call does nothing.
            // Example: a tab whose left edge is at 600 with an offset of -50 scrolls to 550.
            smoothScrollTo(tab.getLeft() + offset, 0);
        }
    }

    /**
     * Marks the selected tab, so its selected/activated background shows.
     */
    void updateTabs() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            final View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == selectedPosition);
            tab.setActivated(i == selectedPosition);
        }
    }

    /**
     * Rebuilds the tabs. The selection is kept in range and reported again, because the listener
     * loads the selected item's content only when told about a selection.
     */
    void populateTabs() {
        tabStrip.removeAllViews();

        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // No convert view is passed, so every tab is a fresh view from the adapter.
            final View tab = adapter.getView(i, null, tabStrip);
            tab.setOnClickListener(new TabClickListener(this, i));
            tabStrip.addView(tab);
        }

        // Example: with position 4 selected and the data shrinking to three items, the selection
        // moves to 2. With no items it becomes 0 and the listener is not called.
        if (selectedPosition >= count) {
            selectedPosition = Math.max(count - 1, 0);
        }
        updateTabs();

        if (count > 0 && onTabSelectedListener != null) {
            onTabSelectedListener.onTabSelected(selectedPosition);
        }
    }
}
