/*
 * A mutable record for one timeline bar: its start in milliseconds, its duration and its offsets
 * in seconds from the range start, a height fraction and a color. It also holds the hit-test path
 * and region that Timeline fills while drawing.
 */
package com.dravitro.smartalarm.ui.widget.graph;

import android.graphics.Path;
import android.graphics.Region;

public class TimelineBar {

    public long startMillis;
    public float duration;
    public float heightFraction; // Fraction of maximum height
    public int color;
    public float startOffset;
    public float endOffset;
    Path path = new Path();
    Region region = new Region();

    public TimelineBar(int color, float heightFraction, long startMillis, long duration) {
        this.color = color;
        this.heightFraction = heightFraction;
        this.startMillis = startMillis;
        this.duration = duration;
    }
}
