/*
 * Draws a round clock face inside the padding with twelve tick marks, a dot on the rim at the
 * alarm's wake-up time, and hour and minute hands read from the system clock on each draw.
 * setAlarm and the ticker built in the constructor only request redraws, so every frame is
 * computed from scratch.
 */
package com.dravitro.smartalarm.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

import com.dravitro.smartalarm.provider.domain.Alarm;

/**
 * A clock face with hour and minute hands for the current time and a mark on the rim at the
 * alarm's wake-up time. It redraws every minute while attached to a window.
 */
public class AnalogClock extends View {

    private final Paint facePaint;
    private final Paint handPaint;
    private final Paint alarmPaint;
    private final Time now = new Time();
    private boolean noAlarm = true;
    private int alarmHour;
    private int alarmMinute;

    public AnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);

        facePaint = new Paint();
        facePaint.setAntiAlias(true);
        facePaint.setColor(0xFF333333);
        facePaint.setStyle(Paint.Style.STROKE);
        facePaint.setStrokeWidth(3f);

        // Copied from facePaint, so it shares the colour, anti-aliasing and stroke style, then
        // gets a thicker, rounded stroke.
        handPaint = new Paint(facePaint);
        handPaint.setStrokeCap(Paint.Cap.ROUND);
        handPaint.setStrokeWidth(6f);

        alarmPaint = new Paint();
        alarmPaint.setAntiAlias(true);
        alarmPaint.setColor(0xFF33B5E5);

        // The runnable only invalidates, so each tick makes onDraw read the time again.
        new MinuteTicker(this, new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * noAlarm true (no sleep mode alarm, or the alert screen) leaves out the wake-up mark.
     */
    public void setAlarm(Alarm alarm, boolean noAlarm) {
        this.noAlarm = noAlarm;
        final Time wakeUp = alarm.getWakeUpTime();
        alarmHour = wakeUp.hour;
        alarmMinute = wakeUp.minute;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float width = getWidth() - getPaddingLeft() - getPaddingRight();
        final float height = getHeight() - getPaddingTop() - getPaddingBottom();
        final float cx = getPaddingLeft() + width / 2;
        final float cy = getPaddingTop() + height / 2;
        // The stroke width is subtracted so the circle's stroke stays inside the padded area. A
        // view too small for that draws nothing.
        final float radius = Math.min(width, height) / 2 - facePaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }

        canvas.drawCircle(cx, cy, radius, facePaint);
        // One tick per hour.
        for (int hour = 0; hour < 12; hour++) {
            // 30 degrees per hour. Each tick runs from 90% of the radius out to the rim.
            final double angle = Math.toRadians(hour * 30);
            canvas.drawLine(cx + (float) Math.sin(angle) * radius * 0.9f,
                    cy - (float) Math.cos(angle) * radius * 0.9f,
                    cx + (float) Math.sin(angle) * radius,
                    cy - (float) Math.cos(angle) * radius, facePaint);
        }

        if (!noAlarm) {
            // Hours are taken modulo 12 and the minutes move the mark between hours. For example,
            // 18:45 gives (6 + 0.75) × 30 = 202.5 degrees, just past the 6.
            final double angle = Math.toRadians((alarmHour % 12 + alarmMinute / 60f) * 30);
            canvas.drawCircle(cx + (float) Math.sin(angle) * radius,
                    cy - (float) Math.cos(angle) * radius, radius * 0.08f, alarmPaint);
        }

        now.setToNow();
        drawHand(canvas, cx, cy, radius * 0.5f, (now.hour % 12 + now.minute / 60f) * 30);
        // The minute hand moves in whole minutes of 6 degrees each, while the hour hand also
        // advances with the minutes. At 9:30 the hour hand sits at 285 degrees.
        drawHand(canvas, cx, cy, radius * 0.8f, now.minute * 6);
    }

    /**
     * degrees run clockwise from 12 o'clock.
     */
    private void drawHand(Canvas canvas, float cx, float cy, float length, float degrees) {
        // sin gives x and minus cos gives y because screen y grows downwards, so 90 degrees points
        // to 3 o'clock.
        final double angle = Math.toRadians(degrees);
        canvas.drawLine(cx, cy, cx + (float) Math.sin(angle) * length,
                cy - (float) Math.cos(angle) * length, handPaint);
    }
}
