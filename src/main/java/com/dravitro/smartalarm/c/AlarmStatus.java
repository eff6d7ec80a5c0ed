/*
 * Declares five constants for an alarm's status; they carry no data or behaviour.
 */
package com.dravitro.smartalarm.c;

public enum AlarmStatus {
	NONE,
	ENABLED,
	FIRED,
	SNOOZED,
	SHARED
}
