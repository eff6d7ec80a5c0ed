/*
 * Draws strings from a ScrollWheel model as a vertical strip, one per entry in the model's
 * positions, shifted by a pixel scrollOffset that scrollBy folds into whole item steps on the
 * model. onLayout makes each element as tall as the whole view. onMeasure must run before onLayout
 * so textHeight is known; labels arrive through setDisplayedValues, while ScrollNumberPickerView
 * and PickerScrollCallback drive selection and scrolling.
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
import android.view.View;

import java.util.Locale;

public class ScrollNumberView extends View {

    private final Rect textBounds = new Rect();

    private final TextPaint textPaint;

    private final ScrollWheel valueModel;

    private int centerX;

    /**
     * View height minus textHeight: the gap between one glyph's bottom and the next glyph's top.
     */
    private float contentHeight;

    private float elementHeight;

    /**
     * Pixel shift of the strip; setCurrentIndex resets it to 0.
     */
    private float scrollOffset = 0;

    private float textHeight = 0;

    private int textColor = Color.BLACK;

    public ScrollNumberView(Context context) {
        this(context, null);
    }

    public ScrollNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollNumberView(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);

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

        valueModel = new ScrollWheel();

        setFocusable(true);
    }

    /**
     * Keeps scrollOffset strictly within plus or minus elementHeight. Each whole element reached
     * moves the selection one step, with positive offsets moving to the previous item. This needs
     * the positive elementHeight that onLayout sets.
     */
    public void scrollBy(float y) {
        scrollOffset += y;

        // The loops handle deltas spanning several elements. Example: element 100, offset 30, y
        // 180 gives 210, two retreat calls, then 10.
        while (scrollOffset >= elementHeight) {
            scrollOffset -= elementHeight;
            valueModel.retreat();
        }

        while (scrollOffset <= -elementHeight) {
            scrollOffset += elementHeight;
            valueModel.advance();
        }

        invalidate();
    }

    public int getCurrentIndex() {
        return valueModel.selected;
    }

    public float getElementHeight() {
        return elementHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: height 100 and textHeight 20 give contentHeight 80; at offset 0 the baselines
        // fall at -40, 60 and 160, so the second glyph spans 40 to 60, centred in the view.
        float y = scrollOffset - (contentHeight / 2);

        for (int index: valueModel.positions) {
            canvas.drawText(valueModel.getItem(index), centerX, y, textPaint);
            y += textHeight + contentHeight;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            // The model refresh and the cached sizes run only when the bounds change.
            valueModel.refresh();

            this.centerX = (getRight() - getLeft()) / 2;
            contentHeight = (getBottom() - getTop()) - textHeight;
            // This equals the view height, so one scrollBy step is one full view height.
            elementHeight = textHeight + contentHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        float minWidth;
        float minHeight;

        // textHeight is not reset first, so it keeps the tallest height from every pass so far.
        for(int index = 0; index <= 9; index++) {
            // Width is the widest of 00 to 09; the height comes from the first character, which is
            // the zero digit in each string.
            String text = String.format(Locale.getDefault(), "%02d", index);
            final float width = textPaint.measureText(text);
            if (width > maxWidth) {
                maxWidth = width;
            }
            textPaint.getTextBounds(text, 0, 1, textBounds);
            final float height = Math.abs(textBounds.top - textBounds.bottom);
            if (height > textHeight) {
                textHeight = height;
            }
        }

        minWidth = maxWidth + getPaddingLeft() + getPaddingRight();

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        float width;

        // EXACTLY takes the parent's size; otherwise content plus padding, raised to the suggested
        // minimum and capped by AT_MOST.
        if (modeWidth == MeasureSpec.EXACTLY) {
            width = sizeWidth;
        } else {
            width = Math.max(minWidth, getSuggestedMinimumWidth());
            if (modeWidth == MeasureSpec.AT_MOST && sizeWidth < width) {
                width = sizeWidth;
            }
        }

        minHeight = textHeight + getPaddingTop() + getPaddingBottom();

        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        float height;

        if (modeHeight == MeasureSpec.EXACTLY) {
            height = sizeHeight;
        } else {
            height =  Math.max(minHeight, getSuggestedMinimumHeight());
            if (modeHeight == MeasureSpec.AT_MOST && sizeHeight < height) {
                height = sizeHeight;
            }
        }

        setMeasuredDimension((int) width, (int) height);
    }

    /**
     * Clearing scrollOffset makes the new selection sit aligned instead of keeping a partial
     * shift.
     */
    public void setCurrentIndex(int index) {
        valueModel.setSelectedIndex(index);
        scrollOffset = 0;
        invalidate();
    }

    /**
     * Only redraws; the view's measured size does not depend on the labels.
     */
    public void setDisplayedValues(String[] values) {
        valueModel.setItems(values);
        invalidate();
    }

    public void setListener(ScrollSettledListener listener) {
        valueModel.setListener(listener);
    }

    public void setTextColor(int color) {
        this.textColor = color;
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * @param size Value is in pixels.
     */
    public void setTextSize(int size) {
        // Changes the paint only; no relayout or redraw is requested here.
        textPaint.setTextSize(size);
    }

    public void setTypeface(Typeface font) {
        textPaint.setTypeface(font);
    }
}
