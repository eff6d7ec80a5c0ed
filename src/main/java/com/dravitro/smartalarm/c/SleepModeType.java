/*
 * Bundles each sleep mode preset's title and description strings with whether it tracks phases,
 * whether it records noise, and which alarm mode it uses. getTitle, hasPhase and hasNoise return
 * the same values as getTitleResId, isPhase and isNoise.
 */
package com.dravitro.smartalarm.c;

import com.dravitro.smartalarm.googleplay.paid.R;

/**
 * Sleep mode presets, listed in this order. Stored as its ordinal. CUSTOM's values are only the
 * starting point of the custom mode editor.
 */
public enum SleepModeType {
	/**
	 * New presets go at the end, because inserting one earlier shifts the ordinals already stored
	 * and the list order.
	 */
	FULL(R.string.sleep_mode_full, R.string.sleep_mode_full_description, true, true, AlarmMode.BEST_PHASE),
	CUSTOM(R.string.sleep_mode_custom, R.string.sleep_mode_custom_description, true, false, AlarmMode.SET_TIME);

	private final int titleResId;
	private final int descriptionResId;
	private final boolean phase;
	private final boolean noise;
	private final AlarmMode alarmMode;

	SleepModeType(int titleResId, int descriptionResId, boolean phase, boolean noise, AlarmMode alarmMode) {
		this.titleResId = titleResId;
		this.descriptionResId = descriptionResId;
		this.phase = phase;
		this.noise = noise;
		this.alarmMode = alarmMode;
	}

	public int getTitleResId() {
		return titleResId;
	}

	public int getTitle() {
		return getTitleResId();
	}

	public int getDescription() {
		return descriptionResId;
	}

	public boolean isPhase() {
		return phase;
	}

	public boolean hasPhase() {
		return isPhase();
	}

	public boolean isNoise() {
		return noise;
	}

	public boolean hasNoise() {
		return isNoise();
	}

	public AlarmMode getAlarmMode() {
		return alarmMode;
	}
}
