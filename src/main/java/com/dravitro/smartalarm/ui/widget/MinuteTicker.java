/*
 * Keeps a self-rescheduling callback on the view's message queue. Attaching posts it for the next
 * minute boundary, each run performs the action and posts itself again, and detaching removes it.
 */
package com.dravitro.smartalarm.ui.widget;

import android.text.format.DateUtils;
import android.view.View;

/**
 * Runs an action at the start of every minute while its view is attached to a window. The clocks
 * use it to show the current time.
 */
final class MinuteTicker implements Runnable, View.OnAttachStateChangeListener {
    private final View view;
    private final Runnable action;

    MinuteTicker(View view, Runnable action) {
        this.view = view;
        this.action = action;
        view.addOnAttachStateChangeListener(this);
    }

    @Override
    public void run() {
        action.run();
        schedule();
    }

    private void schedule() {
        final long millis = System.currentTimeMillis();
        // Example: at 45.300 s past the minute the remainder is 45 300 ms, so the next run comes
        // 14 700 ms later, on the boundary.
        view.postDelayed(this, DateUtils.MINUTE_IN_MILLIS - millis % DateUtils.MINUTE_IN_MILLIS);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        schedule();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        view.removeCallbacks(this);
    }
}
