/*
 * Builds one line from the layout label, a count and a duration. Each setter stores its value and
 * rewrites the whole text, so the view shows the label alone until the first setter runs.
 */
package com.dravitro.smartalarm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravitro.smartalarm.util.TimeFormats;

/**
 * One sleep phase type's number of phases and total duration. The phase label is the view's
 * android:text in the layout.
 */
public class SleepPhaseView extends TextView {

    private final CharSequence label;
    private int count;
    private long durationSeconds;

    public SleepPhaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here, after the superclass has applied android:text, because updateText
        // replaces the view's text.
        label = getText();
    }

    public void setCount(int count) {
        this.count = count;
        updateText();
    }

    public void setDurationSeconds(long durationSeconds) {
        this.durationSeconds = durationSeconds;
        updateText();
    }

    /**
     * Example: "Deep: 3 (1 h 20 min)".
     */
    private void updateText() {
        setText(label + ": " + count + " ("
                + TimeFormats.formatElapsedTime(getContext(), durationSeconds) + ")");
    }
}
