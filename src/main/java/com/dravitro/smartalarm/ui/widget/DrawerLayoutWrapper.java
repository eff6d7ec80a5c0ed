/*
 * Extends the support DrawerLayout so a listener can be attached to one side only. setDrawerToggle
 * wraps the listener in a GravityDrawerListener. That wrapper resolves each event's drawer gravity
 * and the requested gravity to LEFT or RIGHT, and forwards only matching slide, open and close
 * events. onBeforeOpen closes every drawer so the caller can then open one alone.
 */
package com.dravitro.smartalarm.ui.widget;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * The activity's DrawerLayout. Each listener registered here hears only about the drawer on its
 * own side, so the right-hand panel does not move the left drawer's indicator.
 */
public class DrawerLayoutWrapper extends DrawerLayout {

    public DrawerLayoutWrapper(Context context) {
        super(context);
    }

    public DrawerLayoutWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registers the listener for the drawer with the given gravity (LEFT/RIGHT or START/END).
     * State changes carry no drawer, so they reach every listener.
     */
    public void setDrawerToggle(DrawerListener listener, int gravity) {
        addDrawerListener(new GravityDrawerListener(listener, gravity));
    }

    /**
     * Called before a drawer is opened, so that only one drawer is open at a time.
     */
    public void onBeforeOpen() {
        closeDrawers();
    }

    /**
     * Resolves START and END against the current layout direction and keeps only the horizontal
     * bits. START and LEFT then compare equal in a left-to-right layout, while START matches RIGHT
     * in a right-to-left one. Vertical bits such as TOP are dropped.
     */
    private int absoluteGravity(int gravity) {
        return GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this))
                & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    /**
     * Passes on the events of the drawer whose layout_gravity matches.
     */
    private final class GravityDrawerListener implements DrawerListener {
        private final DrawerListener listener;
        private final int gravity;

        GravityDrawerListener(DrawerListener listener, int gravity) {
            this.listener = listener;
            this.gravity = gravity;
        }

        private boolean matches(View drawerView) {
            // The drawer's layout_gravity comes from DrawerLayout's own LayoutParams. Both
            // gravities are resolved again on every event, so a later change of layout direction
            // is taken into account.
            final int drawerGravity = ((LayoutParams) drawerView.getLayoutParams()).gravity;
            return absoluteGravity(drawerGravity) == absoluteGravity(gravity);
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            if (matches(drawerView)) {
                listener.onDrawerSlide(drawerView, slideOffset);
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            if (matches(drawerView)) {
                listener.onDrawerOpened(drawerView);
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            if (matches(drawerView)) {
                listener.onDrawerClosed(drawerView);
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            listener.onDrawerStateChanged(newState);
        }
    }
}
