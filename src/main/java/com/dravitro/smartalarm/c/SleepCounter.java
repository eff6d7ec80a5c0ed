/*
 * Rate counter for sleep sessions of at least two hours: eligible past seven, and due only at
 * counts 1 and 6.
 */
package com.dravitro.smartalarm.c;

import com.dravitro.smartalarm.provider.domain.SleepRecord;

import org.json.JSONException;
import org.json.JSONObject;

class SleepCounter extends RateCounter {
	public SleepCounter() {
	}

	public SleepCounter(JSONObject state) throws JSONException {
		super(state);
	}

	/**
	 * A session counts only if it lasts 7200 seconds or more; a 7199-second session adds nothing.
	 */
	public void recordSleep(SleepRecord record) {
		//long sleep sessions only
		if (record.getDurationSeconds() >= 2 * 60 * 60) {
			incrementAction();
		}
	}

	@Override
	public boolean isEligible() {
		return action > 7; //long sleep sessions
	}

	@Override
	public boolean isPromptDue() {
		return (action == 1 && skipped <= 0) || (action == 6 && skipped <= 1);
	}
}
