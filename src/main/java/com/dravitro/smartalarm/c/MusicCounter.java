/*
 * Rate counter for music changes: eligible past ten changes, and due for a prompt only at exact
 * counts.
 */
package com.dravitro.smartalarm.c;

import org.json.JSONException;
import org.json.JSONObject;

class MusicCounter extends RateCounter {
	public MusicCounter() {
	}

	public MusicCounter(JSONObject state) throws JSONException {
		super(state);
	}

	@Override
	public boolean isEligible() {
		return action > 10; //lots of music changes
	}

	@Override
	public boolean isPromptDue() {
		// For example, the 4th change is due if the prompt was skipped at most once, and the 5th
		// never is.
		return (action == 1 && skipped <= 0) || (action == 4 && skipped <= 1) || (action == 9 && skipped <= 2);
	}
}
