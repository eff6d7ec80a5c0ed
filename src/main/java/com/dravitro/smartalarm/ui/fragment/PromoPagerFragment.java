package com.dravitro.smartalarm.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Shows promo pages in a pager with a dot indicator in its footer. Inside HomeActivity it enables
 * the drawer, unlike the sleep mode screens.
 */
public class PromoPagerFragment extends Fragment {

    private ViewPager pager;
    private CirclePageIndicator indicator;
    private PromoPagerAdapter pagerAdapter;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs onCreateView to have set pager and indicator first; both stay null if the layout
        // inflation returned no view.
        pagerAdapter = new PromoPagerAdapter(getFragmentManager(), getActivity());
        pagerAdapter.setContainerId(pager.getId());
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);

        // A single page needs no position dots, so the indicator is hidden.
        final boolean onePage = pagerAdapter.getCount() == 1;
        final int visibility = onePage ? View.GONE : View.VISIBLE;
        indicator.setVisibility(visibility);

        final Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }

        if (activity instanceof HomeActivity) {

            final ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            final HomeActivity homeActivity = ((HomeActivity) activity);
            homeActivity.setDrawerEnabled(true);
            homeActivity.setExtraActionsVisible(false);
            homeActivity.setActionBarTitle(getString(R.string.menu_promo));
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_promo_pager, container, false);
        if (view != null) {
            pager = (ViewPager) view.findViewById(R.id.promo_pager);
            // Cleared so the footer is the pager's only child until the adapter, set in
            // onActivityCreated, supplies pages.
            pager.removeAllViews();
            final View footer = inflater.inflate(R.layout.include_help_pager_footer, pager, false);
            if (footer != null) {
                indicator = (CirclePageIndicator) footer.findViewById(R.id.help_tutorial_list_indicator);
                // the footer is added as a decor view pinned to the bottom of the pager
                final ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
                // -1 and -2 are the platform's MATCH_PARENT and WRAP_CONTENT, and gravity 80 is
                // Gravity.BOTTOM; isDecor keeps the footer fixed while pages scroll.
                lp.width = -1;
                lp.height = -2;
                lp.isDecor = true;
                lp.gravity = 80;
                pager.addView(footer, -1, lp);
            }

        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            // Up in the action bar behaves exactly like the back key.
            case android.R.id.home:
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
