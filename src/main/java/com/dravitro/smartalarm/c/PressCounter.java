/*
 * Rate counter for presses: eligible from the second press on, and never due for a prompt.
 */
package com.dravitro.smartalarm.c;

import org.json.JSONException;
import org.json.JSONObject;

class PressCounter extends RateCounter {
	public PressCounter() {
	}

	public PressCounter(JSONObject state) throws JSONException {
		super(state);
	}

	@Override
	public boolean isEligible() {
		return action > 1;
	}

	@Override
	public boolean isPromptDue() {
		return false; //never
	}
}
