/*
 * Callbacks a host receives when the motion test screen resumes and pauses.
 */
package com.dravitro.smartalarm.ui.fragment;

public interface MotionTestListener
{
	void onTestStarted();
	void onTestStopped();
}
