/*
 * Renders a SleepModeType as up to three circles across the content area. setSleepModeType stores
 * the type and invalidates. onDraw splits the content width into three equal cells and draws each
 * mark centred in its cell, with the fill paint for on and the outline paint for off.
 */
package com.dravitro.smartalarm.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dravitro.smartalarm.c.AlarmMode;
import com.dravitro.smartalarm.c.SleepModeType;

/**
 * Draws a sleep mode type as three marks in a row: phase tracking, noise recording and the alarm.
 * A filled mark is on and an outlined one off; the alarm mark is filled for the best phase,
 * outlined for the set time and missing for no alarm.
 */
public class SleepModeTypeView extends View {

    private final Paint fillPaint;
    private final Paint outlinePaint;
    private SleepModeType type;

    public SleepModeTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(0xFF33B5E5);
        fillPaint.setStyle(Paint.Style.FILL);

        // The outline paint copies the fill paint's color and anti-aliasing and only switches to a
        // 2-pixel stroke.
        outlinePaint = new Paint(fillPaint);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2f);
    }

    public void setSleepModeType(SleepModeType type) {
        this.type = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (type == null) {
            return;
        }

        final float width = getWidth() - getPaddingLeft() - getPaddingRight();
        final float height = getHeight() - getPaddingTop() - getPaddingBottom();
        final float step = width / 3;
        // Taking 2 pixels off the radius leaves room for the stroke, which extends half its width
        // past the circle; the floor of 1 keeps tiny views drawing. Example: 300 by 60 pixels
        // without padding gives cells of 100, a radius of 28 and centres at 50, 150 and 250.
        final float radius = Math.max(1f, Math.min(step, height) / 2 - 2);
        final float cy = getPaddingTop() + height / 2;

        drawMark(canvas, getPaddingLeft() + step / 2, cy, radius, type.isPhase());
        drawMark(canvas, getPaddingLeft() + step * 3 / 2, cy, radius, type.isNoise());
        if (type.getAlarmMode() != AlarmMode.NO_ALARM) {
            drawMark(canvas, getPaddingLeft() + step * 5 / 2, cy, radius,
                    type.getAlarmMode() == AlarmMode.BEST_PHASE);
        }
    }

    private void drawMark(Canvas canvas, float cx, float cy, float radius, boolean on) {
        canvas.drawCircle(cx, cy, radius, on ? fillPaint : outlinePaint);
    }
}
