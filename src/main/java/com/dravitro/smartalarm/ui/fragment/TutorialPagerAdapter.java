/*
 * Supplies the five tutorial pages in order. getCount fixes the count at 5, and getItem creates a
 * new step fragment for positions 0 to 4, so step N sits at position N-1. Any other position
 * yields null, so the count and the switch must be changed together.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dravitro.smartalarm.ui.widget.FragmentPagerAdapterBase;

class TutorialPagerAdapter extends FragmentPagerAdapterBase
{
    public TutorialPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public int getCount()
    {
        return 5;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment = null;

        switch (position)
        {
            case 0:
                fragment = new TutorialStep1Fragment();
                break;

            case 1:
                fragment = new TutorialStep2Fragment();
                break;

            case 2:
                fragment = new TutorialStep3Fragment();
                break;

            case 3:
                fragment = new TutorialStep4Fragment();
                break;

            case 4:
                fragment = new TutorialStep5Fragment();
                break;
        }
        return fragment;
    }
}
