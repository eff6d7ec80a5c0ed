/*
 * Three wake-up modes; reordering the constants changes what stored ordinals mean.
 */
package com.dravitro.smartalarm.c;

/**
 * How an alarm wakes: not at all, at the set time, or in a light phase inside the wake-up window.
 * Stored as its ordinal.
 */
public enum AlarmMode {
	NO_ALARM,
	SET_TIME,
	BEST_PHASE
}
