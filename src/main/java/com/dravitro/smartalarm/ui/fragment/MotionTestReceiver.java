/*
 * Turns each test broadcast into a MotionLevel and hands it to the fragment; the level comes from
 * the "motion_test_level" int extra, and -1 goes to MotionLevel.fromCode when that extra is
 * absent.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravitro.smartalarm.motion.MotionLevel;

class MotionTestReceiver extends BroadcastReceiver
{
	final MotionTestFragment fragment;

	MotionTestReceiver(MotionTestFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		int levelCode = intent.getIntExtra("motion_test_level", -1);
		MotionLevel level = MotionLevel.fromCode(levelCode);
		fragment.onMotionTestLevel(level);
	}
}
