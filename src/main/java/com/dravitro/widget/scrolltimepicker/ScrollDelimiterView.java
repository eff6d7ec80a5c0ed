/*
 * Reads text colour and size from the same styleable as ScrollNumberView, so one style can format
 * both. onMeasure sizes the view from the colon's width and the tallest digit. onLayout derives
 * the centre and the spare height from the final bounds, and onDraw places the baseline from those
 * two values, so measure must run before layout for the colon to sit right.
 */
package com.dravitro.widget.scrolltimepicker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Locale;

/**
 * Draws one colon centred in the view. Its height is taken from the digits 0 to 9 so that it
 * lines up with the ScrollNumberView columns beside it.
 */
public class ScrollDelimiterView extends View {

    /**
     * Reused on every measure pass.
     */
    private final Rect textBounds = new Rect();

    private final TextPaint textPaint;

    /**
     * Half the view width; with the paint's centre alignment this is the glyph's horizontal
     * middle.
     */
    private int centerX;

    /**
     * View height minus textHeight, set in onLayout; it is negative if the view is shorter than a
     * digit.
     */
    private float spareHeight;

    /**
     * Measured again from the digits on every onMeasure, so a smaller text size lowers it.
     */
    private float textHeight = 0;

    private int textColor = Color.BLACK;

    public ScrollDelimiterView(Context context) {
        this(context, null);
    }

    public ScrollDelimiterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollDelimiterView(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);

        // Fallback of 15 raw pixels, used without attributes or when textSize is absent;
        // getDimension also returns pixels.
        float fTextSize = 15;
        if (attrs != null) {
            final TypedArray attrsArray = context.obtainStyledAttributes(attrs, StyleableIds.ScrollNumberView, def, 0);
            if (attrsArray != null) {
                try {
                    textColor = attrsArray.getColor(StyleableIds.ScrollNumberView_textColor, Color.BLACK);
                    fTextSize = attrsArray.getDimension(StyleableIds.ScrollNumberView_textSize, fTextSize);
                } finally {
                    attrsArray.recycle();
                }
            }
        }

        Resources res = getResources();
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.density = res.getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(fTextSize);
        paint.setColor(textColor);
        textPaint = paint;

        // Not focusable, so focus navigation passes over the delimiter.
        setFocusable(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // spareHeight holds the height left over after the glyph. Half of it sits above the glyph.
        // Example: view height 60 and textHeight 20 give spareHeight 40 and y = 20 + 20 = 40.
        final float y = this.textHeight + spareHeight / 2;

        Log.d(null, "textX:" + centerX);
        Log.d(null, "y:" + y);
        Log.d(null, "textPaint:" + textPaint);
        canvas.drawText(":", centerX, y, textPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Recomputed only when the bounds change; textHeight comes from the onMeasure pass that
        // precedes layout.
        if (changed) {
            this.centerX = (getRight() - getLeft()) / 2;
            spareHeight = (getBottom() - getTop()) - textHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        float minWidth;

        width = textPaint.measureText(":");
        // The negated test also turns a NaN width into 0.
        if (!(width > 0)) {
            width = 0;
        }

        minWidth = width + getPaddingLeft() + getPaddingRight();

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        // EXACTLY takes the parent's size; otherwise content plus padding, raised to the suggested
        // minimum and capped by an AT_MOST limit. Example: colon 6 px, padding 4 and 4, AT_MOST 10
        // gives 14 capped to 10.
        if (modeWidth == MeasureSpec.EXACTLY) {
            width = sizeWidth;
        } else {
            width = Math.max(minWidth, getSuggestedMinimumWidth());
            if (modeWidth == MeasureSpec.AT_MOST && sizeWidth < width) {
                width = sizeWidth;
            }
        }

        textHeight = 0;
        for(int index = 0; index <= 9; index++) {
            String text = String.format(Locale.getDefault(), "%d", index);
            // Only the single digit is measured; top is negative above the baseline, so the
            // absolute difference is the glyph's full height.
            textPaint.getTextBounds(text, 0, 1, textBounds);
            final float height = Math.abs(textBounds.top - textBounds.bottom);
            if (height > textHeight) {
                textHeight = height;
            }
        }

        final float minHeight = textHeight + getPaddingTop() + getPaddingBottom();
        final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        final int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        float height;

        // Same rule as the width: an exact height wins, otherwise the tallest digit plus padding,
        // capped by AT_MOST.
        if (modeHeight == MeasureSpec.EXACTLY) {
            height = sizeHeight;
        } else {
            height = Math.max(minHeight, getSuggestedMinimumHeight());
            if (modeHeight == MeasureSpec.AT_MOST && sizeHeight < height) {
                height = sizeHeight;
            }
        }

        // Fractional sizes are truncated toward zero.
        setMeasuredDimension((int) width, (int) height);
    }

    /**
     * A colour change alters no size, so a redraw is enough.
     */
    public void setTextColor(int color) {
        this.textColor = color;
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * @param size Value is in pixels.
     */
    public void setTextSize(int size) {
        // Width and height both follow the text size, so a new layout pass is requested before the
        // redraw.
        textPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    /**
     * Updates the paint only; the new face shows once another call triggers a measure or draw.
     */
    public void setTypeface(Typeface font) {
        textPaint.setTypeface(font);
    }
}
