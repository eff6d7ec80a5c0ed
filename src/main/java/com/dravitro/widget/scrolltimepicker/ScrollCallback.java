package com.dravitro.widget.scrolltimepicker;

/**
 * ScrollCallback
 */
public interface ScrollCallback {

    /**
     * scrollBy receives pixel deltas that are positive when the finger moves down.
     */
    void invalidate();

    void scrollBy(float y);
}
