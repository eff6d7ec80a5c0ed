/*
 * An ACTION_DOWN seen in onInterceptTouchEvent records the start point, stops any motion and keeps
 * the parent from intercepting; onTouchEvent then drags once past the touch slop, and on ACTION_UP
 * flings, steps one item for a quick tap, or snaps. computeScroll, called by the host view during
 * drawing, turns the active Scroller's position into deltas, and when it ends snapToTarget starts
 * the snapper until offset is aligned. setItemHeight must have set a positive height for wrapping
 * and snapping to work.
 */
package com.dravitro.widget.scrolltimepicker;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Tracks touches, flings and snapping, and reports pixel deltas through ScrollCallback.
 */
class WheelScroller {

    /**
     * flinger runs flings and single-step taps; snapper settles onto an item.
     */
    private final Scroller flinger;

    private final Scroller snapper;

    /**
     * Obtained on the first touch event and recycled on ACTION_UP.
     */
    private VelocityTracker velocityTracker;

    private float lastY;

    private float downY;

    private long downTime;

    /**
     * Previous Scroller y, used to turn its absolute position into deltas; 0 means a run just
     * started and is replaced by the start y.
     */
    private int lastScrollY;

    private int state = 0;

    private int maxFlingVelocity;

    private int minFlingVelocity;

    private int touchSlop;

    private float itemHeight;

    /**
     * Never changed here, so snaps aim for offset 0.
     */
    private int targetOffset = 0;

    /**
     * Accumulated scroll, wrapped into the open range from minus to plus itemHeight once
     * itemHeight is positive.
     */
    private float offset;

    private final ScrollCallback callback;

    WheelScroller(Context context, ScrollCallback callback) {
        this.callback = callback;

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity() / 8;

        flinger = new Scroller(context, null, true);
        snapper = new Scroller(context, new DecelerateInterpolator(2.5f));
    }

    private void fling(int velocityY) {
        lastScrollY = 0;

        // A positive fling starts at 0 and grows; a negative one starts at Integer.MAX_VALUE so it
        // has room to shrink within the 0 to Integer.MAX_VALUE range.
        if (velocityY > 0) {
            flinger.fling(0, 0, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
        } else {
            flinger.fling(0, Integer.MAX_VALUE, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
        }
        callback.invalidate();
    }

    private void startSnap(boolean forward) {
        // Stops the flinger and jumps by its unapplied distance to align offset; if it needed no
        // correction, the snapper gets the same treatment. Then the flinger scrolls one item in
        // 300 ms, negative when forward.
        if (!correctScroller(flinger)) {
            correctScroller(snapper);
        }

        lastScrollY = 0;
        if (forward) {
            flinger.startScroll(0, 0, 0, (int) (-itemHeight), 300);
        } else {
            flinger.startScroll(0, 0, 0, (int) (itemHeight), 300);
        }
        callback.invalidate();
    }

    private boolean correctScroller(Scroller scroller) {
        scroller.forceFinished(true);

        boolean corrected = false;

        // Example: itemHeight 100, offset 30, 50 px left: curr 80, dist -80, more than half, so
        // adjust is 20 and a jump of 70 takes offset to 100, which wraps to 0.
        final int remainingY = scroller.getFinalY() - scroller.getCurrY();
        final float curr = offset + remainingY;
        final float mod = curr % itemHeight;
        final float dist = targetOffset - mod;

        if (dist != 0) {
            final float adjust;
            if (Math.abs(dist) > itemHeight / 2) {
                if (dist > 0) {
                    adjust = dist - itemHeight;
                } else {
                    adjust = dist + itemHeight;
                }
            } else {
                adjust = dist;
            }
            applyDelta((int) (adjust + remainingY));
            corrected = true;
        }

        return corrected;
    }

    private void applyDelta(float deltaY) {
        offset += deltaY;
        // Without a positive itemHeight the loops could never end, so wrapping is skipped; the
        // callback still gets the raw delta.
        if (itemHeight > 0) {
            while (offset >= itemHeight) {
                offset -= itemHeight;
            }
            while (offset <= -itemHeight) {
                offset += itemHeight;
            }
        }
        callback.scrollBy(deltaY);
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
        }
    }

    private boolean snapToTarget() {
        boolean snap = false;

        // Truncated to int, so an offset less than 1 px from the target counts as aligned and
        // returns false. Example: itemHeight 100, offset 70: dist -70 is over half, so delta 30
        // carries offset to 100, which wraps to 0.
        final int dist = (int) (targetOffset - offset);
        if (dist != 0) {
            lastScrollY = 0;
            final int delta;
            if (Math.abs(dist) > itemHeight / 2) {
                if (dist > 0) {
                    delta = (int) (dist - itemHeight);
                } else {
                    delta = (int) (dist + itemHeight);
                }
            } else {
                delta = dist;
            }
            snapper.startScroll(0, 0, 0, delta, 800);
            callback.invalidate();

            snap = true;
        }

        return snap;
    }

    public void computeScroll() {
        Scroller scroller = flinger;
        if (scroller.isFinished()) {
            scroller = snapper;
            if (scroller.isFinished()) {
                return;
            }
        }

        scroller.computeScrollOffset();
        final int currY = scroller.getCurrY();
        if (lastScrollY == 0) {
            lastScrollY = scroller.getStartY();
        }
        applyDelta(currY - lastScrollY);
        lastScrollY = currY;
        if (scroller.isFinished()) {
            // A finished run chains into a snap; only when already aligned does the state return
            // to idle.
            if (!snapToTarget()) {
                setState(0);
            }
        } else {
            callback.invalidate();
        }
    }

    public void setItemHeight(float height) {
        itemHeight = height;
        offset = targetOffset;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Nothing scrolls until the finger leaves the slop; lastY still follows it, so the
                // slop distance itself is never applied.
                if (state != 1) {
                    if (Math.abs(y - downY) > touchSlop) {
                        setState(1);
                    }
                } else {
                    applyDelta(y - lastY);
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                final int yVelocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(yVelocity) > minFlingVelocity) {
                    fling(yVelocity);
                    setState(2); //fling
                } else {
                    y = event.getY();
                    final float yDiff = Math.abs(y - downY);
                    final long time = event.getEventTime() - downTime;
                    if (yDiff <= touchSlop && time < ViewConfiguration.getTapTimeout()) {
                        // A quick, still tap steps one item. Example with itemHeight 100: y 150
                        // gives 0.5, forward; y 40 gives -0.6, backward; y 100 gives 0, no step.
                        final float current = (y / itemHeight) - 1;
                        if (current > 0) {
                            startSnap(true);
                        } else if (current < 0) {
                            startSnap(false);
                        }
                    } else {
                        // A slow release snaps to the nearest item.
                        snapToTarget();
                    }
                    setState(0); //idle
                }

                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    public boolean onInterceptTouchEvent(MotionEvent event, ViewParent parent) {
        boolean result = false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                downTime = event.getEventTime();

                parent.requestDisallowInterceptTouchEvent(true);

                // A touch stops any running fling or snap where it is, without aligning.
                if (!flinger.isFinished()) {
                    flinger.forceFinished(true);
                    snapper.forceFinished(true);

                    setState(0); //idle
                } else if (!snapper.isFinished()) {
                    flinger.forceFinished(true);
                    snapper.forceFinished(true);
                }
                // Returning true on ACTION_DOWN sends the rest of the gesture to the host's
                // onTouchEvent.
                result = true;
                break;
        }

        return result;
    }
}
