/*
 * Single callback a ScrollNumberView hands to its ScrollWheel model through setListener.
 */
package com.dravitro.widget.scrolltimepicker;

/**
 * ScrollSettledListener
 */
public interface ScrollSettledListener {

    void onSettled();
}
