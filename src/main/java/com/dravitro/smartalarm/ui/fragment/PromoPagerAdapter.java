/*
 * Supplies the promo pager with a fixed list of pages built from string resources in the
 * constructor; it currently holds a single page. getCount reports the array length, and getItem
 * wraps the page at that position in a new PromoPageFragment.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.ui.fragment.PromoPagerFragment.PromoPage;
import com.dravitro.smartalarm.ui.widget.FragmentPagerAdapterBase;

class PromoPagerAdapter extends FragmentPagerAdapterBase
{
	/**
	 * Starts empty and is replaced in the constructor, so getCount never sees a null array.
	 */
	private PromoPage[] pages = new PromoPage[0];

	public PromoPagerAdapter(FragmentManager fm, Context context)
	{
		super(fm);
		
		PromoPage yogaPage = new PromoPage
			(
				context.getString(R.string.promo_yoga_studio_title),
				context.getString(R.string.promo_yoga_studio_description),
				Uri.parse("android.resource://" + context.getPackageName() + "/2131099675"),
				Uri.parse(context.getString(R.string.promo_yoga_studio_url))
			);

		pages = new PromoPage[]{ yogaPage };
	}
	
	@Override
	public int getCount()
	{
		return pages.length;
	}

	@Override
	public Fragment getItem(int position)
	{
		// Builds a new fragment on each call; the position must lie in 0 to getCount() - 1, or the
		// array access throws.
		return PromoPageFragment.newInstance(pages[position]);
	}
}
