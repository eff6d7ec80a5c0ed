/*
 * A custom view that draws bars on a horizontal time axis with an optional cursor and time label.
 * setTimeRange converts each bar's start into seconds from the range start and marks the view
 * dirty. onDraw then redraws an off-screen bitmap at the buffer width divided by rangeSeconds
 * pixels per second. Bars stand on the bottom edge, and their heights are fractions of the space
 * left after a band is reserved for the label. A press inside a bar's column sets the cursor x and
 * a label showing the time at that point. A release inside a bar clears the cursor, and both
 * actions trigger a redraw.
 */
package com.dravitro.smartalarm.ui.widget.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravitro.smartalarm.StyleableIds;

import java.util.ArrayList;

public class Timeline extends View {

    private final Paint cursorPaint;
    private final Paint labelPaint;
    private final Paint labelBackgroundPaint;
    private final Rect textBounds;
    private final Paint paintBarFill;
    private final Rect barRect;
    /**
     * Seconds between the range start and end; bar offsets are divided by this value to scale them
     * to pixels.
     */
    private long rangeSeconds;
    private Bitmap buffer;
    private String label;
    private float textPadding = 0;
    private ArrayList<TimelineBar> bars;
    private boolean dirty = false;
    /**
     * -1 means no cursor; when not -1, label has been set together with it in onTouchEvent.
     */
    private int cursorX = -1;

    public Timeline(Context context) {
        this(context, null);
    }

    public Timeline(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Timeline(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        cursorPaint = new Paint();
        labelPaint = new Paint();
        labelBackgroundPaint = new Paint();
        textBounds = new Rect();
        paintBarFill = new Paint();
        barRect = new Rect();
        bars = new ArrayList<TimelineBar>();

        int labelColor = 0xFF000000;
        int labelBackgroundColor = 0xFFFFFFFF;
        float labelSize = 0;

        // Attributes are read by index: 0 is label size, 1 is label color, 2 is background color
        // and 3 is text padding. Without them, the defaults are black text on white at size 0.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Timeline, defStyle, 0);
        if (a != null) {
            try {
                labelSize = a.getDimension(0, labelSize);
                labelColor = a.getColor(1, labelColor);
                labelBackgroundColor = a.getColor(2, labelBackgroundColor);
                textPadding = a.getDimension(3, textPadding);
            } finally {
                a.recycle();
            }
        }

        paintBarFill.setAlpha(255);

        // The asset font is skipped in the layout editor's preview.
        if (!isInEditMode()) {
            labelPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf"));
        }
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTextSize(labelSize);
        labelPaint.setColor(labelColor);

        labelBackgroundPaint.setAntiAlias(true);
        labelBackgroundPaint.setColor(labelBackgroundColor);

        // The cursor line shares the label background color, and setTextBackgroundColor changes
        // both.
        cursorPaint.setColor(labelBackgroundColor);
        cursorPaint.setStrokeWidth(2f);
        cursorPaint.setAntiAlias(true);
    }

    /**
     * The list is kept by reference, and offsets are written into its bars. For example, a range
     * from 10:00 to 11:00 gives rangeSeconds 3600, and a bar starting at 10:15 with duration 600
     * gets offsets 900 to 1500.
     */
    public void setTimeRange(Time start, Time end, ArrayList<TimelineBar> bars) {
        final long startMillis = start.toMillis(false);
        final long endMillis = end.toMillis(false);
        rangeSeconds = (endMillis - startMillis) / DateUtils.SECOND_IN_MILLIS;
        this.bars = bars;

        // Generate some start and end offsets
        // All durations will be in seconds
        for (TimelineBar bar : bars) {
            bar.startOffset = (bar.startMillis - startMillis) / DateUtils.SECOND_IN_MILLIS;
            bar.endOffset = bar.startOffset + bar.duration;
        }

        dirty = true;
        postInvalidate();
    }

    /**
     * Returns the same list that is drawn, including the offsets written by setTimeRange.
     */
    public ArrayList<TimelineBar> getBars() {
        return bars;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Off-screen buffer is only regenerated if dirty
        if (buffer == null || dirty) {
            // Find dimensions minus padding

            final int paddingLeft = getPaddingLeft();
            final int paddingRight = getPaddingRight();
            final int paddingTop = getPaddingTop();
            final int paddingBottom = getPaddingBottom();

            int bufwidth = getWidth() - paddingRight;
            int bufheight = getHeight() - paddingBottom;

            bufwidth -= paddingLeft;
            bufheight -= paddingTop;

            // Create buffer if required
            buffer = Bitmap.createBitmap(bufwidth, bufheight, Bitmap.Config.ARGB_8888);

            // Canvas to draw into buffer
            final Canvas bufferCanvas = new Canvas(buffer);
            bufferCanvas.drawColor(Color.TRANSPARENT);

            // The "$" glyph height plus twice the padding is reserved at the top as the label
            // band. For example, a buffer height of 200, padding 8 and glyph height 30 leave 154,
            // so a bar with fraction 0.5 is 77 px tall with its top at 123.
            if (bars.size() > 0) {

                // Find the maximum height of any bar
                labelPaint.getTextBounds("$", 0, 1, textBounds);
                final int timelineHeight = bufheight - ((int) (textPadding * 2) + Math.abs(textBounds.top - textBounds.bottom));

                // Find multiplier for bar start and duration
                final float multiple = (float) bufwidth / rangeSeconds;

                // Draw all bars back to back
                for (TimelineBar bar : bars) {

                    final float barHeight = timelineHeight * bar.heightFraction;

                    // Set up rect to draw
                    barRect.left = (int) (bar.startOffset * multiple);
                    barRect.right = (int) (bar.endOffset * multiple);
                    // A bar with zero height collapses to an empty rectangle on the bottom edge.
                    barRect.top = (barHeight > 0) ? (int) (bufheight - barHeight) : bufheight;
                    barRect.bottom = bufheight;

                    // Draw this bar
                    paintBarFill.setColor(bar.color);
                    bufferCanvas.drawRect(barRect, paintBarFill);

                    // The full-height column, not just the filled part, becomes the bar's touch
                    // target.
                    bar.path.addRect(
                            new RectF(barRect.left, 0, barRect.right, bufheight),
                            Path.Direction.CW);

                    bar.region.set(barRect.left, 0, barRect.right, bufheight);

                    // Permanent vertical line to indicate which bar's text is displayed
                    if (cursorX != -1) {
                        bufferCanvas.drawLine(cursorX, 0, cursorX, bufheight, cursorPaint);

                        // Draw label
                        labelPaint.getTextBounds(label, 0, label.length(), textBounds);
                        final float backgroundRight = cursorX + textBounds.right + (textPadding * 2);
                        final float backgroundBottom = Math.abs(textBounds.top - textBounds.bottom) + (textPadding * 2);
                        bufferCanvas.drawRect(cursorX, 0, backgroundRight, backgroundBottom, labelBackgroundPaint);

                        // The baseline sits one padding above the background's bottom, inside the
                        // band reserved above the bars.
                        float y = backgroundBottom - textPadding;
                        float x = cursorX + textPadding;
                        bufferCanvas.drawText(label, x, y, labelPaint);
                    }
                }
            }

            dirty = false;
        }

        // Draw the off-screen buffer
        canvas.drawBitmap(buffer, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Point point = new Point();
        point.x = (int)event.getX();
        point.y = (int)event.getY();

        // A bar's region stays empty until onDraw fills it, so the hit branch, which reads buffer,
        // cannot run before a buffer exists.
        for (TimelineBar bar : bars) {

            Region region = new Region();
            region.setPath(bar.path, bar.region);
            if (region.contains(point.x, point.y) && event.getAction() == MotionEvent.ACTION_DOWN) {
                this.cursorX = point.x;
                final float offset = point.x - bar.region.getBounds().left;
                // The pixel offset is turned into seconds at the drawn scale, rangeSeconds across
                // the buffer width.
                final long interval = (long)(offset * rangeSeconds / buffer.getWidth()) * DateUtils.SECOND_IN_MILLIS;
                label = DateUtils.formatDateTime(
                        getContext(),
                        bar.startMillis + interval,
                        DateUtils.FORMAT_SHOW_TIME);
            } else if (event.getAction() == MotionEvent.ACTION_UP && region.contains(point.x, point.y)) {
                this.cursorX = -1;
            }
        }

        // Only press and release redraw; moves are consumed without changing anything.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            dirty = true;
            postInvalidate();
        }

        // Returning true consumes every event so the view gets the whole gesture.
        return true;
    }

    /**
     * These setters neither invalidate nor mark the view dirty, so changes show only at the next
     * buffer redraw.
     */
    public void setLabelFontColor(int color) {
        labelPaint.setColor(color);
    }

    public void setLabelFontSize(float size) {
        labelPaint.setTextSize(size);
    }

    public void setTextBackgroundColor(int color) {
        labelBackgroundPaint.setColor(color);
        cursorPaint.setColor(color);
    }

    public void setTextPadding(float padding) {
        textPadding = padding;
    }
}
