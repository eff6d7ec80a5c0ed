/*
 * Shows the sleep cycles help text in the app font. When the host is HomeActivity, the page shows
 * the up arrow, turns off the drawer indicator and the menu, and sets its own title. The home item
 * is turned into a call to the activity's onBackPressed.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.smartalarm.util.FontUtils;

public class SleepCyclesHelpFragment extends Fragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Unlike SleepQualityHelpFragment, which skips setup, this page throws when it has no
		// activity.
		final Activity activity = getActivity();
		if (activity == null) {
			throw new IllegalStateException("Fragment " + this
					+ " not attached to Activity");
		} else {
			if (activity instanceof HomeActivity) {
				final ActionBar actionBar = activity.getActionBar();
				if (actionBar != null) {
					actionBar.setDisplayHomeAsUpEnabled(true);
				}
				final HomeActivity drawerActivity = (HomeActivity) activity;
				drawerActivity.setDrawerIndicatorEnabled(false);
				drawerActivity.setMenuEnabled(false);
				drawerActivity.setActionBarTitle(getString(R.string.menu_help_sleep_cycles));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this call, the fragment's onOptionsItemSelected would not be offered the home
		// item.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View body = inflater.inflate(R.layout.fragment_help_sleep_cycles,
				container, false);
		if (body != null) {
			// The layout must hold a TextView with id android.R.id.text1 for the font call.
			FontUtils.applyTypeface((TextView) body
					.findViewById(android.R.id.text1), 0);
		}
		return body;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final boolean handled;
		switch (item.getItemId()) {
		// Up is turned into a back press, so leaving this page follows the activity's back
		// handling.
		case android.R.id.home:
			final Activity activity = getActivity();
			if (activity != null) {
				activity.onBackPressed();
			}
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
