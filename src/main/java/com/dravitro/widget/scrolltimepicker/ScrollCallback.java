/*
 * Receives redraw requests and pixel scroll deltas from WheelScroller.
 */
package com.dravitro.widget.scrolltimepicker;

/**
 * ScrollCallback
 */
public interface ScrollCallback {

    void invalidate();

    void scrollBy(float y);
}
