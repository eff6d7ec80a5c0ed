/*
 * Opens a promo page's link: each click builds an ACTION_VIEW intent for page.uri, sets
 * FLAG_ACTIVITY_NEW_TASK, and starts it from the fragment.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.dravitro.smartalarm.ui.fragment.PromoPagerFragment.PromoPage;

class PromoClickListener implements View.OnClickListener
{
	final PromoPageFragment fragment;
	final PromoPage page;
	
	PromoClickListener(PromoPageFragment fragment, PromoPage page)
	{
		this.fragment = fragment;
		this.page = page;
	}
	
	@Override
	public void onClick(View view)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(page.uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		fragment.startActivity(intent);
	}
}
