/*
 * Fourth tutorial page. It inflates its own layout, and the inherited onViewCreated then applies
 * the normal typeface to that layout's text1 view.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravitro.smartalarm.googleplay.paid.R;

public class TutorialStep4Fragment extends HelpTutorialFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_help_tutorial_step_4, container, false);
    }
}
