/*
 * Base rating counter holding an action count and a skip count, read from and written to a JSON
 * object under the keys action and skipped.
 */
package com.dravitro.smartalarm.c;

import org.json.JSONException;
import org.json.JSONObject;

class RateCounter {
	protected int action; //counted actions
	protected int skipped; //times the rating prompt was skipped

	public RateCounter() {
	}

	public RateCounter(JSONObject state) throws JSONException {
		// getInt throws JSONException when either key is missing, so a partial object fails the
		// whole load.
		action = state.getInt("action");
		skipped = state.getInt("skipped");
	}

	public void incrementAction() {
		action++;
	}

	public void incrementSkipped() {
		skipped++;
	}

	/**
	 * By default a counter is always eligible and never due; the subclasses override both.
	 */
	public boolean isEligible() {
		return true;
	}

	public boolean isPromptDue() {
		return false;
	}

	public JSONObject toJson() throws JSONException {
		final JSONObject out = new JSONObject();
		out.put("action", action);
		out.put("skipped", skipped);
		return out;
	}
}
