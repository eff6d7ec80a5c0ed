/*
 * Adapts platform Fragments to a PagerAdapter. instantiateItem and destroyItem queue add, attach
 * and detach operations into one shared FragmentTransaction, created on first need, and
 * finishUpdate commits it, so one pager update is applied together. Pages are found again by tag,
 * so a detached page keeps its instance and is reattached instead of recreated.
 */
package com.dravitro.smartalarm.ui.widget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * One platform Fragment per page. Pages are added to the pager (the container id) under a tag
 * made from that id and the position, detached when they leave the pager and attached again when
 * they come back.
 */
public abstract class FragmentPagerAdapterBase extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction currentTransaction;
    private int containerId;

    public FragmentPagerAdapterBase(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * May return null for a position that has no page; nothing is added then.
     */
    public abstract Fragment getItem(int position);

    /**
     * The pager's id. Must be set before the adapter is given to the pager.
     */
    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setPagerId(int pagerId) {
        setContainerId(pagerId);
    }

    /**
     * Example: container id 5 and position 2 give the tag "android:switcher:5:2". An unset id
     * leaves both the tag and the add target at 0.
     */
    private static String makeFragmentName(int containerId, int position) {
        return "android:switcher:" + containerId + ":" + position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        final String name = makeFragmentName(containerId, position);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            // A page still attached belongs to an earlier pager with the same id (its screen was
            // replaced). Detaching first makes attach build its view in this pager.
            if (!fragment.isDetached()) {
                currentTransaction.detach(fragment);
            }
            currentTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            if (fragment != null) {
                currentTransaction.add(containerId, fragment, name);
            }
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            if (currentTransaction == null) {
                currentTransaction = fragmentManager.beginTransaction();
            }
            // Detaching rather than removing keeps the fragment in the manager under its tag, so
            // instantiateItem finds it again for this position.
            currentTransaction.detach((Fragment) object);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // Committing with state loss allowed avoids the exception a plain commit throws after
            // the activity has saved its state. Clearing the field makes the next update begin a
            // new transaction.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The null check is needed because getItem may give null for a position.
        return object != null && ((Fragment) object).getView() == view;
    }
}
