/*
 * Maps each sleep phase to a colour and a bar height for the sleep graph. createTimelineBar
 * resolves the colour from resources on every call and passes it to TimelineBar with the phase's
 * start and length.
 */
package com.dravitro.smartalarm.c;

import android.content.Context;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.ui.widget.graph.TimelineBar;

/**
 * Sleep phases. Stored as its ordinal in sleep_phase.type.
 */
public enum SleepPhaseType {
	/**
	 * Reordering these changes what the stored sleep_phase.type values mean.
	 */
	SLEEP_PHASE_DEEP(R.color.sleep_phase_deep, 1f),
	SLEEP_PHASE_LIGHT(R.color.sleep_phase_light, 0.6f),
	SLEEP_PHASE_AWAKE(R.color.sleep_phase_awake, 0.3f);

	private final int colorResId;
	private final float heightFraction;

	SleepPhaseType(int colorResId, float heightFraction) {
		this.colorResId = colorResId;
		this.heightFraction = heightFraction;
	}

	/**
	 * A timeline bar in this phase's colour; deeper phases stand taller.
	 */
	public TimelineBar createTimelineBar(Context context, long startMillis, long durationSeconds) {
		return new TimelineBar(context.getResources().getColor(colorResId), heightFraction, startMillis, durationSeconds);
	}
}
