/*
 * Callback that receives the prompt type chosen by the rating decision: 1 for music, 2 for sleep.
 */
package com.dravitro.smartalarm.c;

public interface RateDecisionListener {
	void onRateDecided(int type);
}
