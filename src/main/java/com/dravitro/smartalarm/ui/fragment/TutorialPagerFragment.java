/*
 * Shows the tutorial as a swipeable pager with a circle indicator in a footer, which is added as a
 * pager decor. onCreateView inflates the layout, clears the pager's children and adds the footer
 * that holds the indicator. onActivityCreated then builds a TutorialPagerAdapter on the fragment
 * manager, gives it the pager id and links the indicator to the pager. The action bar is set up as
 * on the other help pages, and the home item acts as back.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialPagerFragment extends Fragment {

	private CirclePageIndicator indicator;
	private TutorialPagerAdapter adapter;
	private ViewPager pager;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// pager and indicator come from onCreateView, so this code depends on a view having been
		// created; the adapter gets the pager id before it is attached.
		adapter = new TutorialPagerAdapter(getFragmentManager());
		adapter.setPagerId(this.pager.getId());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);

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
				drawerActivity.setActionBarTitle(getString(R.string.menu_help_tutorial));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View body = inflater.inflate(R.layout.fragment_help_tutorial_pager, container,
				false);
		if (body != null) {
			this.pager = (ViewPager) body
					.findViewById(R.id.help_tutorial_pager);
			// Clears any children declared in the layout, so the pager holds only the footer and
			// the pages from the adapter.
			this.pager.removeAllViews();
			final View pagerFooter = inflater.inflate(
					R.layout.include_help_pager_footer, this.pager, false);
			if (pagerFooter != null) {
				this.indicator = (CirclePageIndicator) pagerFooter
						.findViewById(R.id.help_tutorial_list_indicator);
				// isDecor keeps the footer out of paging: the pager lays it out itself, here
				// across the full width at the bottom, and never treats it as a page.
				final ViewPager.LayoutParams params = new ViewPager.LayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.isDecor = true;
				params.gravity = Gravity.BOTTOM;
				// Index -1 appends the footer after any existing children.
				this.pager.addView(pagerFooter, -1, params);
			}
		}
		return body;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final boolean handled;
		switch (item.getItemId()) {
		// Up is turned into a back press and reported as handled.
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
