/*
 * Builds a min..max list of numbers and gives it to three child ScrollNumberView columns found by
 * id, the centre one as is and the other two rotated by one place. Touches go to a WheelScroller
 * whose deltas PickerScrollCallback spreads across the columns, and PickerValueNotifier reports
 * settled values from the centre column. The columns are looked up in onFinishInflate, which must
 * run before the value setters and getters.
 */
package com.dravitro.widget.scrolltimepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ScrollNumberPickerView extends LinearLayout {

    private final WheelScroller scrollHelper;

    private static final ValueFormatter valueFormatter = new ValueFormatter();

    private int prevViewId;

    ScrollNumberView prevView;

    private int currentViewId;

    ScrollNumberView currentView;

    private int nextViewId;

    ScrollNumberView nextView;

    private int minValue;

    private int maxValue;

    /**
     * values[i] is the number shown at index i of the centre column, that is minValue + i.
     */
    private int[] values;

    OnValueChangedListener valueListener;

    /**
     * Starts at 0 and follows setCurrentValue, so the first value change reports the value set
     * before it.
     */
    int lastValue;

    /**
     * nextRatio and prevRatio are the centre column's height divided by each neighbour's height,
     * set in onMeasure; PickerScrollCallback divides deltas by them.
     */
    float nextRatio;

    float prevRatio;

    public ScrollNumberPickerView(Context context) {
        this(context, null);
    }

    public ScrollNumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollNumberPickerView(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);

        if (attrs != null) {
            final TypedArray attrsArray = context.obtainStyledAttributes(attrs, StyleableIds.ScrollNumberPickerView, def, 0);
            if (attrsArray != null) {
                try {
                    prevViewId = attrsArray.getResourceId(StyleableIds.ScrollNumberPickerView_incrementId, 0);
                    currentViewId = attrsArray.getResourceId(StyleableIds.ScrollNumberPickerView_currentId, 0);
                    nextViewId = attrsArray.getResourceId(StyleableIds.ScrollNumberPickerView_decrementId, 0);
                    // Both bounds stay 0 when the attribute is missing.
                    minValue = attrsArray.getInt(StyleableIds.ScrollNumberPickerView_minValue, minValue);
                    maxValue = attrsArray.getInt(StyleableIds.ScrollNumberPickerView_maxValue, maxValue);
                } finally {
                    attrsArray.recycle();
                }
            }
        }

        scrollHelper = new WheelScroller(context, new PickerScrollCallback(this));
    }

    private void updateValues() {
        // Example: 0..59 gives 60 entries. When max is below min the count is 0 and the children
        // keep their old items.
        final int count = Math.max(0, maxValue - minValue + 1);
        String[] displayedValues = new String[count];
        values = new int[count];

        int value = minValue;
        for (int index = 0; index < count; index++) {
            displayedValues[index] = valueFormatter.format(value);
            values[index] = value;
            value++;
        }

        if (displayedValues.length > 0) {
            currentView.setDisplayedValues(displayedValues);

            // The previous column's list is rotated right by one and the next column's left by
            // one, so at index i they show items i-1 and i+1, wrapping at the ends. Example: 0,1,2
            // gives 2,0,1 and 1,2,0.
            String[] prevDisplayedValues = new String[displayedValues.length];
            System.arraycopy(displayedValues, 0, prevDisplayedValues, 1, displayedValues.length - 1);
            System.arraycopy(displayedValues, displayedValues.length - 1, prevDisplayedValues, 0, 1);
            prevView.setDisplayedValues(prevDisplayedValues);

            String[] nextDisplayedValues = new String[displayedValues.length];
            System.arraycopy(displayedValues, 1, nextDisplayedValues, 0, displayedValues.length - 1);
            System.arraycopy(displayedValues, 0, nextDisplayedValues, displayedValues.length - 1, 1);
            nextView.setDisplayedValues(nextDisplayedValues);
        }
    }

    @Override
    public void computeScroll() {
        scrollHelper.computeScroll();
    }

    public int getCurrentValue() {
        // Clamps the centre column's index into the array. Example: index 70 with 60 values reads
        // values[59].
        int index = Math.max(0, Math.min(currentView.getCurrentIndex(), values.length - 1));
        return values[index];
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //根据id获取视图
        prevView = (ScrollNumberView) findViewById(prevViewId);
        currentView = (ScrollNumberView) findViewById(currentViewId);
        nextView = (ScrollNumberView) findViewById(nextViewId);

        // Only the centre column reports settling, as its index alone defines the value.
        currentView.setListener(new PickerValueNotifier(this));

        // The columns exist now, so the range read from attributes can be applied.
        updateValues();
    }

    /**
     * 拦截touch事件，禁止系统自己的touch事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While enabled, the scroller claims ACTION_DOWN and asks the parent not to intercept, so
        // the rest of the gesture comes to onTouchEvent instead of the columns; when disabled
        // nothing is intercepted.
        return isEnabled() && scrollHelper.onInterceptTouchEvent(event, getParent());
    }

    /**
     * 当layout改变时调用
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            // super.onLayout has laid out the children first, so the centre column's element
            // height is already current.
            scrollHelper.setItemHeight(currentView.getElementHeight());
        }
    }

    /**
     * measure child views
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The children were measured by super.onMeasure above. Example: centre 120 px and previous
        // 60 px give prevRatio 2.
        final float height = currentView.getMeasuredHeight();
        prevRatio = height / prevView.getMeasuredHeight();
        nextRatio = height / nextView.getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scrollHelper.onTouchEvent(event);
        // Consumes every event so the later events of the gesture keep arriving.
        return true;
    }

    /**
     * Selects the same index in all three columns, since their lists are rotations of one list. A
     * value outside the range changes nothing, not even lastValue; a matching value records
     * lastValue without notifying the listener.
     */
    public void setCurrentValue(int value) {
        for(int index = 0; index < values.length; index++) {
            if (values[index] != value) {
                continue;
            }

            if (index != currentView.getCurrentIndex()) {
                prevView.setCurrentIndex(index);
                currentView.setCurrentIndex(index);
                nextView.setCurrentIndex(index);
            }
            lastValue = value;
            break;
        }
    }

    /**
     * Each bound setter rebuilds the lists at once, so setting min then max builds an intermediate
     * range; an empty one leaves the columns' lists as they were.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        updateValues();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        updateValues();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        valueListener = listener;
    }
}
