/*
 * Tutorial page that only inflates the first step's layout without attaching it to the container;
 * anything else it does comes from HelpTutorialFragment.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravitro.smartalarm.googleplay.paid.R;

public class TutorialStep1Fragment extends HelpTutorialFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_help_tutorial_step_1,
				container, false);
	}
}
