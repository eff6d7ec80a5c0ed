/*
 * Base class for the tutorial page fragments. Each subclass inflates its own layout, and this
 * class then gives the view with the platform text1 id the normal typeface through FontUtils.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravitro.smartalarm.util.FontUtils;

public class HelpTutorialFragment extends Fragment
{
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The view can be null when a subclass inflates nothing, so the typeface step is skipped
        // in that case.
        if (view != null)
        {
            TextView textView = (TextView) view.findViewById(android.R.id.text1);

            FontUtils.applyTypeface(textView, Typeface.NORMAL);
        }
    }
}
