/*
 * Carries one reported level through the fragment's message queue and, when run, plays the level's
 * sound before updating the level icons.
 */
package com.dravitro.smartalarm.ui.fragment;

import com.dravitro.smartalarm.motion.MotionLevel;

class MotionTestRunnable implements Runnable
{
	final MotionTestFragment fragment;
	final MotionLevel level;
	
	MotionTestRunnable(MotionTestFragment fragment, MotionLevel level)
	{
		this.fragment = fragment;
		this.level = level;
	}

	@Override
	public void run()
	{
		fragment.playLevelSound(level);
		fragment.updateLevelIcons(level);
	}
}
