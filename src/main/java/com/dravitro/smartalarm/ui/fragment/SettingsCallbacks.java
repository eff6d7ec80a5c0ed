/*
 * Callback a host receives when the settings screen's test button is pressed.
 */
package com.dravitro.smartalarm.ui.fragment;

public interface SettingsCallbacks
{
	void onTestRequested();
}
