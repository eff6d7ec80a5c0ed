/*
 * Shows promotional pages in a ViewPager, with a circle page indicator pinned beneath them.
 * onCreateView builds the pager and adds the indicator footer as a decor child. onActivityCreated
 * then binds a PromoPagerAdapter to the pager and the indicator, hides the indicator when there is
 * only one page, and sets up the HomeActivity action bar. PromoPage is the parcelable value that
 * describes one page: its title, description, image and target Uri.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.ui.HomeActivity;
import com.dravitro.smartalarm.util.ParcelUtils;
import com.viewpagerindicator.CirclePageIndicator;

public class PromoPagerFragment extends Fragment {

    /**
     * Set in onCreateView and used in onActivityCreated, so the view must be created before the
     * adapter is bound.
     */
    private ViewPager pager;
    private CirclePageIndicator indicator;
    private PromoPagerAdapter pagerAdapter;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The pager gets its adapter before the indicator is bound, because the indicator reads
        // the pager's adapter when setViewPager is called.
        pagerAdapter = new PromoPagerAdapter(getFragmentManager(), getActivity());
        pagerAdapter.setContainerId(pager.getId());
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);

        // A single page needs no position dots, so the indicator is removed from the layout; with
        // two or more pages it is shown.
        final boolean onePage = pagerAdapter.getCount() == 1;
        final int visibility = onePage ? View.GONE : View.VISIBLE;
        indicator.setVisibility(visibility);

        final Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }

        // Unlike the sleep mode screens, this screen leaves the drawer indicator enabled, while
        // still disabling the menu and setting its own title.
        if (activity instanceof HomeActivity) {

            final ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            final HomeActivity homeActivity = ((HomeActivity) activity);
            homeActivity.setDrawerIndicatorEnabled(true);
            homeActivity.setMenuEnabled(false);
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
            // Removes any children the layout gave the pager, so the footer added below is its
            // only direct child view.
            pager.removeAllViews();
            // Inflated without attaching, so the decor layout params built below can be set when
            // the footer is added.
            final View footer = inflater.inflate(R.layout.include_help_pager_footer, pager, false);
            if (footer != null) {
                indicator = (CirclePageIndicator) footer.findViewById(R.id.help_tutorial_list_indicator);
                // the footer is added as a decor view pinned to the bottom of the pager
                final ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
                // isDecor keeps the footer fixed while pages scroll.
                lp.width = ViewPager.LayoutParams.MATCH_PARENT;
                lp.height = ViewPager.LayoutParams.WRAP_CONTENT;
                lp.isDecor = true;
                lp.gravity = Gravity.BOTTOM;
                // Index -1 appends the footer after any existing children.
                pager.addView(footer, -1, lp);
            }

        }
        return view;
    }

    /**
     * Up acts as back and reports the item as handled; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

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

    /**
     * Immutable value describing one promo page, passed through a Parcel.
     */
    public static final class PromoPage implements Parcelable {

        /**
         * Rebuilds pages from a Parcel; Android requires this static field on a Parcelable class.
         */
        public static final Creator<PromoPage> CREATOR = new PromoPageCreator();

        public final String title;
        public final String description;
        public final Uri image;
        public final Uri uri;

        public PromoPage(final String title, final String description, final Uri image, final Uri uri) {
            this.title = title;
            this.description = description;
            this.image = image;
            this.uri = uri;
        }

        /**
         * Reads the fields in the same order that writeToParcel writes them: title, description,
         * image, uri. The two methods must change together, or the fields are read back mixed up.
         */
        public PromoPage(final Parcel in) {
            title = ParcelUtils.readString(in);
            description = ParcelUtils.readString(in);
            image = ParcelUtils.readParcelable(in, Uri.CREATOR);
            uri = ParcelUtils.readParcelable(in, Uri.CREATOR);
        }

        /**
         * Returns 0 because the page holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Debug text with all four fields; a null field appears as null.
         */
        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("PromoPage{");
            sb.append("title='").append(title).append('\'');
            sb.append(", description='").append(description).append('\'');
            sb.append(", image=").append(image);
            sb.append(", uri=").append(uri);
            sb.append('}');
            return sb.toString();
        }

        /**
         * Writes the fields in the fixed order that the Parcel constructor reads, passing the
         * flags on to both Uri writes.
         */
        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            ParcelUtils.writeNullableString(out, title);
            ParcelUtils.writeNullableString(out, description);
            ParcelUtils.writeParcelable(out, flags, image);
            ParcelUtils.writeParcelable(out, flags, uri);
        }
    }
}
