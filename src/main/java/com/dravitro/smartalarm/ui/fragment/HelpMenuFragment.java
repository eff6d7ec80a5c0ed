/*
 * Shows the help menu with three entries and forwards each tap to the hosting activity through
 * HelpMenuListener. The listener is taken from the activity in onAttach and dropped in onDetach;
 * clicks reach it only between those two calls and are ignored at other times. When the host is
 * HomeActivity, onActivityCreated enables the up arrow and drawer indicator, disables the menu and
 * sets the help title.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.smartalarm.util.FontUtils;

public class HelpMenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Null when the host does not implement HelpMenuListener; every click branch checks for that.
	 */
	private HelpMenuListener helpMenuListener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Activity activity = getActivity();
		if (activity == null) {
			throw new IllegalStateException("Fragment " + this
					+ " not attached to Activity");
		} else {
			// Unlike the three help pages, which pass false, the menu keeps the drawer indicator
			// enabled.
			if (activity instanceof HomeActivity) {
				final ActionBar actionBar = activity.getActionBar();
				if (actionBar != null) {
					actionBar.setDisplayHomeAsUpEnabled(true);
				}
				final HomeActivity drawerActivity = (HomeActivity) activity;
				drawerActivity.setDrawerIndicatorEnabled(true);
				drawerActivity.setMenuEnabled(false);
				drawerActivity.setActionBarTitle(getString(R.string.menu_help));
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A host that does not implement the interface gets a menu whose entries do nothing.
		if (activity instanceof HelpMenuListener) {
			this.helpMenuListener = (HelpMenuListener) activity;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_help_tutorial:
			if (helpMenuListener != null)
				helpMenuListener.openTutorial();
			break;
		case R.id.menu_help_sleep_quality:
			if (helpMenuListener != null)
				helpMenuListener.openSleepQuality();
			break;
		case R.id.menu_help_sleep_cycles:
			if (helpMenuListener != null)
				helpMenuListener.openSleepCycles();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View body = inflater.inflate(R.layout.fragment_help, container,
				false);
		if (body != null) {
			// All three entries share this fragment as their listener, and onClick dispatches on
			// the view id.
			body.findViewById(R.id.menu_help_tutorial).setOnClickListener(this);
			body.findViewById(R.id.menu_help_sleep_quality).setOnClickListener(
					this);
			body.findViewById(R.id.menu_help_sleep_cycles).setOnClickListener(
					this);
			// The entries are cast to TextView for the font call, so the layout must use TextView
			// or a subclass of it for them.
			FontUtils.applyTypeface((TextView) body
					.findViewById(R.id.menu_help_tutorial),
					0);
			FontUtils.applyTypeface((TextView) body
					.findViewById(R.id.menu_help_sleep_quality),
					0);
			FontUtils.applyTypeface((TextView) body
					.findViewById(R.id.menu_help_sleep_cycles),
					0);
		}
		return body;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Dropping the reference stops the fragment from calling into an activity it is no longer
		// attached to.
		this.helpMenuListener = null;
	}
}
