/*
 * Callbacks that a host activity implements to open each help page chosen in HelpMenuFragment.
 */
package com.dravitro.smartalarm.ui.fragment;

public interface HelpMenuListener {

	public void openTutorial();
	public void openSleepQuality();
	public void openSleepCycles();
}
