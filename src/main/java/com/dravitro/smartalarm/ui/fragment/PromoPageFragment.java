/*
 * Shows one promo page: its image, title and description, plus a get-now button. newInstance
 * stores the page in the fragment arguments, and onCreateView binds the views and sets the text
 * fonts. onActivityCreated then reads the page back and fills the views. The same
 * PromoClickListener goes on both the button and the image, so tapping either opens the page's
 * link. This order means the view fields must be bound before onActivityCreated uses them.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.ui.fragment.PromoPagerFragment.PromoPage;
import com.dravitro.smartalarm.util.FontUtils;

public class PromoPageFragment extends Fragment
{
	private ImageView image;
	private TextView title;
	private TextView description;
	private TextView getNowButton;
	
	/**
	 * The page travels in the arguments Bundle under "page", so it stays with the fragment when
	 * the fragment is recreated; PromoPage is Parcelable through PromoPageCreator.
	 */
	public static PromoPageFragment newInstance(PromoPage page)
	{
		PromoPageFragment fragment = new PromoPageFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("page", page);
		fragment.setArguments(bundle);
		return fragment;
	}	
	
	@Override
	public void onActivityCreated(Bundle savedState)
	{
		super.onActivityCreated(savedState);
		
		if(getActivity() == null)
		{
			throw new IllegalStateException("Fragment " + this + " not attached to Activity");
		}
		
		// With no arguments or no stored page, the views keep their layout content and get no
		// click handler.
		Bundle arguments = getArguments();
		
		if(arguments != null)
		{
			PromoPage page = arguments.getParcelable("page");
			
			if(page != null)
			{
				Log.d(null, page.toString());
				image.setImageURI(page.image);
				title.setText(page.title);
				description.setText(page.description);

				// One listener serves both the button and the image, so either one opens the same
				// link.
				View.OnClickListener listener = new PromoClickListener(this, page);
				getNowButton.setOnClickListener(listener);
				image.setOnClickListener(listener);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
	{
		View root = inflater.inflate(R.layout.fragment_promo_page, container, false);
		
		if(root != null)
		{
			image = (ImageView)root.findViewById(R.id.promo_icon);
			title = (TextView)root.findViewById(android.R.id.text1);
			description = (TextView)root.findViewById(android.R.id.text2);
			getNowButton = (TextView)root.findViewById(R.id.promo_get_now);
			
			FontUtils.applyTypeface(title, Typeface.NORMAL);
			FontUtils.applyTypeface(description, Typeface.NORMAL);
		}
		
		return root;
	}
}
