/*
 * Draws a single bar whose filled width is a fraction of the content width. setDuration computes
 * the fraction in the range 0 to 1 and invalidates, and onDraw turns it into a rectangle inside
 * the padding.
 */
package com.dravitro.smartalarm.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar filled from the left to duration / maxDuration of the width.
 */
public class DurationBarView extends View {

    private final Paint barPaint;
    private float fraction;

    public DurationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint = new Paint();
        barPaint.setColor(0xFF33B5E5);
    }

    /**
     * A maximum of 0 (every record lasted 0 s) leaves the bar empty.
     */
    public void setDuration(long durationSeconds, long maxDurationSeconds) {
        // Durations above the maximum are capped at a full bar. Example: 30 s of 120 s gives 0.25,
        // so on a 400-pixel content width the bar ends 100 pixels right of the left padding.
        fraction = maxDurationSeconds > 0
                ? Math.min(1f, (float) durationSeconds / maxDurationSeconds) : 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float left = getPaddingLeft();
        final float right = left + (getWidth() - getPaddingLeft() - getPaddingRight()) * fraction;
        canvas.drawRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom(), barPaint);
    }
}
